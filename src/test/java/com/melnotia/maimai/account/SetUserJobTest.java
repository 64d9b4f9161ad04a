package com.melnotia.maimai.account;

import static com.melnotia.maimai.account.Steps.findText;
import static com.melnotia.maimai.account.Steps.pickPhoto;
import static com.melnotia.maimai.account.Steps.waitFor;
import static com.melnotia.maimai.account.Steps.waitForCode;
import static com.melnotia.maimai.account.Steps.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.login.LoginCodeActivity;
import com.melnotia.maimai.login.R;
import com.melnotia.maimai.login.SetUserActivity;
import com.melnotia.maimai.login.bean.LoginType;
import com.melnotia.maimai.module.main.HomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * New user: after the first SMS login the profile form takes a photo (uploaded through the
 * OSS stand-in), a nickname and a gender, registers them on the server and opens home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class SetUserJobTest {

    @Test
    public void aNewUserFillsTheProfileFormAndReachesHome() throws Exception {
        Intent login = new Intent()
                .putExtra("KEY_TYPE", new LoginType(4))
                .putExtra("KEY_PHONE", "5550201")
                .putExtra("KEY_CALLINGCODE", 966);
        LoginCodeActivity codeScreen = Robolectric.buildActivity(LoginCodeActivity.class, login).setup().get();
        LoginJobsTest.typeCode(codeScreen, waitForCode(966, "5550201"));
        codeScreen.findViewById(R.id.btn_login_code_next).performClick();
        SetUserActivity screen = Robolectric.buildActivity(SetUserActivity.class,
                waitForStart(codeScreen, SetUserActivity.class)).setup().get();
        State.User me = Backend.shared().state.user(UserSession.getUid());

        // the photo: "select photo" in the sheet, then the system picker hands back a picture
        screen.findViewById(R.id.fl_setuser_photo).performClick();
        pickPhoto(screen, "me.png");
        // stored on the server, and the form holds it (its default image gives way)
        waitFor(() -> me.avatar != null && !me.avatar.isEmpty()
                && screen.findViewById(R.id.iv_setuser_avatar_default).getVisibility() == View.GONE);

        ((EditText) screen.findViewById(R.id.et_setuser_nickname)).setText("Nova Star");
        screen.findViewById(R.id.rb_setuser_female).performClick();
        screen.findViewById(R.id.btn_setuser_sure).performClick();

        // the first profile earns the welcome reward: its dialog's OK goes on to home
        waitFor(() -> findText(screen, screen.getString(R.string.ok)) != null);
        findText(screen, screen.getString(R.string.ok)).performClick();
        waitForStart(screen, HomePageActivity.class);
        assertEquals("Nova Star", me.nick);
        assertFalse(me.avatar.isEmpty());
    }
}
