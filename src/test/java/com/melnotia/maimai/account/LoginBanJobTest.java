/*
 * Marks a logged-in user's server account as banned and starts the app from its launcher intent.
 * The splash screen's login must then end the session and start LoginMainActivity. The test builds
 * that activity from the started intent and waits for it to show the ban text set on the account.
 */
package com.melnotia.maimai.account;

import static com.melnotia.maimai.account.Steps.findText;
import static com.melnotia.maimai.account.Steps.loggedInAs;
import static com.melnotia.maimai.account.Steps.waitFor;
import static com.melnotia.maimai.account.Steps.waitForStart;

import android.content.Intent;

import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.LoginEndpoints;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.login.LoginMainActivity;
import com.melnotia.maimai.module.launch.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Ban: the start's login of a banned account is answered with code 59; the app ends the
 * session, opens the login screen and shows the server's reason.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class LoginBanJobTest {

    @Test
    public void aBannedAccountIsLoggedOutAndToldWhy() {
        State.User me = Backend.shared().state.createUser("Loud");
        loggedInAs(me);
        // computeIfAbsent creates the account record when the login state has none for this uid,
        // so the ban fields below always have an object to be set on.
        LoginEndpoints.Account account = Backend.shared().state.feature(LoginEndpoints.LoginState.class)
                .accounts.computeIfAbsent(me.uid, u -> new LoginEndpoints.Account());
        // Both ban fields are set before the splash starts, so its first login already meets the
        // ban.
        account.banSeconds = 3600;
        account.banText = "Banned for spam";

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Waits for the session to end before asking which activity the splash started;
        // waitForStart's intent is then built into a real LoginMainActivity whose text is checked.
        waitFor(() -> !UserSession.isLoggedIn());
        LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class,
                waitForStart(splash, LoginMainActivity.class)).setup().get();
        waitFor(() -> findText(login, "Banned for spam") != null);
    }
}
