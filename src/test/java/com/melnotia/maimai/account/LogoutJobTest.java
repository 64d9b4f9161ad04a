package com.melnotia.maimai.account;

import static com.melnotia.maimai.account.Steps.clickText;
import static com.melnotia.maimai.account.Steps.idle;
import static com.melnotia.maimai.account.Steps.loggedInAs;
import static com.melnotia.maimai.account.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.login.LoginMainActivity;
import com.melnotia.maimai.module.setting.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Logout: confirming "log out" in the settings ends the session on the server, forgets it
 * in the app and opens the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class LogoutJobTest {

    @Test
    public void loggingOutEndsTheSessionAndOpensLogin() {
        State.User me = Backend.shared().state.createUser("Leaving Soon");
        String token = me.token;
        loggedInAs(me);

        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        screen.findViewById(R.id.logout_btn).performClick();
        idle();
        clickText(screen, screen.getString(R.string.logout));

        // the server ends the session (the old token stops working), then the app forgets it
        waitFor(() -> !token.equals(me.token));
        waitFor(() -> !UserSession.isLoggedIn());
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginMainActivity.class.getName(), next.getComponent().getClassName());
    }
}
