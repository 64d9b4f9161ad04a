/*
 * Drives the nickname edit screen end to end. A backend user is created and made the app's
 * session, and the screen is built. A new name is typed and submitted from the title bar, and the
 * test waits until the server's user record holds the name and the screen is finishing.
 */
package com.melnotia.maimai.account;

import static com.melnotia.maimai.account.Steps.idle;
import static com.melnotia.maimai.account.Steps.loggedInAs;
import static com.melnotia.maimai.account.Steps.waitFor;

import android.widget.EditText;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.module.userinfo.UpdateNickNameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Profile: a new nickname typed on the edit screen is saved on the server and the screen
 * closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class ProfileJobTest {

    @Test
    public void aNewNicknameIsSaved() {
        State.User me = Backend.shared().state.createUser("Old Name");
        loggedInAs(me);

        UpdateNickNameActivity screen = Robolectric.buildActivity(UpdateNickNameActivity.class).setup().get();
        // Lets pending main-looper work run before the field is filled.
        idle();
        ((EditText) screen.findViewById(R.id.user_modify_nick_edt)).setText("New Name");
        // the title bar's right action submits
        screen.findViewById(R.id.comm_right_more).performClick();

        // Both must hold together; waitFor keeps running the main looper because the save goes
        // over HTTP on another thread, and me.nick changes only once the backend handles it.
        waitFor(() -> "New Name".equals(me.nick) && screen.isFinishing());
    }
}
