/*
 * Exercises the login screens against the shared Backend. The SMS tests open LoginCodeActivity for
 * a number with calling code 966, read the code the server issued and type it into the six digit
 * boxes. A correct code must lead to SetUserActivity with a live session; a wrong one must show
 * the server's toast and start nothing. The Google and Snapchat tests tap the sign-in control,
 * return a result the way each sign-in flow hands it back, and expect the profile form and a
 * session.
 */
package com.melnotia.maimai.account;

import static com.melnotia.maimai.account.Steps.idle;
import static com.melnotia.maimai.account.Steps.waitFor;
import static com.melnotia.maimai.account.Steps.waitForCode;
import static com.melnotia.maimai.account.Steps.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.login.LoginCodeActivity;
import com.melnotia.maimai.login.LoginMainActivity;
import com.melnotia.maimai.login.R;
import com.melnotia.maimai.login.SetUserActivity;
import com.melnotia.maimai.login.bean.LoginType;
import com.snapchat.kit.sdk.SnapKitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Login by phone and SMS code (a wrong code shows the server's message) and
 * third-party sign-in through the login screen, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class LoginJobsTest {

    /**
     * Used both when opening the code screen and when looking up the issued code; the screen must
     * show it as "+966" before the number.
     */
    private static final int SAUDI = 966;

    @Test
    public void smsLoginMakesANewUserAndOpensTheProfileForm() {
        LoginCodeActivity screen = openCodeScreen("5550101");
        assertEquals("+966 5550101", ((TextView) screen.findViewById(R.id.tv_login_code_phone)).getText().toString());
        // Reads the code the server issued for this calling code and number rather than assuming a
        // fixed value.
        String code = waitForCode(SAUDI, "5550101");

        typeCode(screen, code);
        screen.findViewById(R.id.btn_login_code_next).performClick();

        // A number never seen before yields a new user, so the app must go to the profile form.
        waitForStart(screen, SetUserActivity.class);
        assertTrue(UserSession.isLoggedIn());
    }

    @Test
    public void aWrongSmsCodeShowsTheServerMessage() {
        LoginCodeActivity screen = openCodeScreen("5550102");
        String code = waitForCode(SAUDI, "5550102");

        // Picks a code that differs from the issued one: 000000, or 111111 when 000000 happens to
        // be the issued code.
        typeCode(screen, code.equals("000000") ? "111111" : "000000");
        screen.findViewById(R.id.btn_login_code_next).performClick();

        waitFor(() -> "The code is wrong".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing was started, so a wrong code keeps the user on the code screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void googleSignInLogsInThroughTheLoginScreen() {
        LoginMainActivity screen = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        idle();
        screen.findViewById(R.id.btn_login_google).performClick();
        // The result-starting intent is captured so that a sign-in result can be delivered against
        // it below.
        Intent signIn = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertNotNull(signIn);

        // the sign-in screen hands back the account's id token
        shadowOf(screen).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("idToken", "google-account-1"));

        waitForStart(screen, SetUserActivity.class);
        assertTrue(UserSession.isLoggedIn());
    }

    @Test
    public void snapchatSignInLogsInThroughTheLoginScreen() {
        LoginMainActivity screen = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        // The Snapchat control is the view of a fragment tagged snapchatlogin; waiting for isShown
        // ensures it is visible before it is clicked.
        View snapchat = screen.getSupportFragmentManager().findFragmentByTag("snapchatlogin").getView();
        waitFor(snapchat::isShown);
        snapchat.performClick();
        idle();
        // Read from the application's started activities, where the test expects the Snapchat
        // login action.
        Intent signIn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.snapchat.kit.sdk.LOGIN", signIn.getAction());

        // the Snapchat sign-in returns to the app with the account the user gave
        Robolectric.buildActivity(SnapKitActivity.class,
                new Intent().putExtra("externalId", "snap-account-1").putExtra("displayName", "Snappy")).setup();

        waitForStart(screen, SetUserActivity.class);
        assertTrue(UserSession.isLoggedIn());
    }

    /**
     * Builds the extras LoginCodeActivity reads: the login type, the bare number and the calling
     * code.
     */
    private static LoginCodeActivity openCodeScreen(String phone) {
        Intent intent = new Intent()
                .putExtra("KEY_TYPE", new LoginType(4))
                .putExtra("KEY_PHONE", phone)
                .putExtra("KEY_CALLINGCODE", SAUDI);
        return Robolectric.buildActivity(LoginCodeActivity.class, intent).setup().get();
    }

    /** Types the digits one by one, each into the box the code field enables next. */
    static void typeCode(Activity screen, String code) {
        // Six boxes, so a code longer than six digits would index past the array; a shorter code
        // fills only the first boxes.
        int[] boxes = {R.id.et_code1, R.id.et_code2, R.id.et_code3, R.id.et_code4, R.id.et_code5, R.id.et_code6};
        for (int i = 0; i < code.length(); i++) {
            ((EditText) screen.findViewById(boxes[i])).setText(String.valueOf(code.charAt(i)));
        }
        // Runs pending main-looper work from the typed digits before the caller clicks next.
        idle();
    }
}
