/*
 * Walks a new number through registration with a password. The phone screen starts the code
 * screen, and the SMS code fetched from the server leads to SetPasswordActivity. A matching
 * password creates the account and opens SetUserActivity. The test keeps the uid and first token,
 * logs in again from LoginPasswordActivity, and expects a new token for the same uid, checked
 * against the server too. Each screen is built from the intent its predecessor started, so extras
 * carry through. A second test checks the set-password screen's mismatch and length toasts and
 * that nothing is started.
 */
package com.melnotia.maimai.account;

import static com.melnotia.maimai.account.Steps.idle;
import static com.melnotia.maimai.account.Steps.waitFor;
import static com.melnotia.maimai.account.Steps.waitForCode;
import static com.melnotia.maimai.account.Steps.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.melnotia.backend.Backend;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.login.LoginCodeActivity;
import com.melnotia.maimai.login.LoginPasswordActivity;
import com.melnotia.maimai.login.LoginPhoneActivity;
import com.melnotia.maimai.login.R;
import com.melnotia.maimai.login.SetPasswordActivity;
import com.melnotia.maimai.login.SetUserActivity;
import com.melnotia.maimai.login.bean.LoginType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * A new number registers with a password (phone, SMS code, set password) and then logs in
 * with it; the password rules of the set-password screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class PasswordJobsTest {

    @Test
    public void registerWithAPasswordThenLogInWithIt() {
        // the number
        LoginPhoneActivity phoneScreen = Robolectric.buildActivity(LoginPhoneActivity.class).setup().get();
        ((EditText) phoneScreen.findViewById(R.id.et_login_phone)).setText("5550201");
        phoneScreen.findViewById(R.id.btn_login_phone_next).performClick();
        Intent toCode = waitForStart(phoneScreen, LoginCodeActivity.class);
        // The calling code is read from the started intent rather than assumed, so the code lookup
        // below uses whatever the phone screen sent; 0 is returned if the extra is absent.
        int callingCode = toCode.getIntExtra("KEY_CALLINGCODE", 0);

        // the SMS code
        LoginCodeActivity codeScreen = Robolectric.buildActivity(LoginCodeActivity.class, toCode).setup().get();
        LoginJobsTest.typeCode(codeScreen, waitForCode(callingCode, "5550201"));
        codeScreen.findViewById(R.id.btn_login_code_next).performClick();
        // waitForStart returns the started intent, whose extras SetPasswordActivity is then built
        // with.
        Intent toPassword = waitForStart(codeScreen, SetPasswordActivity.class);

        // the password: a new account, then the new-user profile form
        SetPasswordActivity passwordScreen = Robolectric.buildActivity(SetPasswordActivity.class, toPassword).setup().get();
        typePassword(passwordScreen, R.id.et_setpassword_pwd1, "secret123");
        typePassword(passwordScreen, R.id.et_setpassword_pwd2, "secret123");
        passwordScreen.findViewById(R.id.btn_setpassword_login).performClick();
        waitForStart(passwordScreen, SetUserActivity.class);
        // The uid and token from registration are kept for comparison with the second login.
        long uid = UserSession.getUid();
        String firstToken = UserSession.getToken();

        // the login screen remembers the number; the password logs in again
        LoginPasswordActivity loginScreen = Robolectric.buildActivity(LoginPasswordActivity.class).setup().get();
        // Runs pending main-looper work so the remembered number is in place before the password
        // is typed.
        idle();
        typePassword(loginScreen, R.id.et_login_pwd_password, "secret123");
        loginScreen.findViewById(R.id.btn_login_pwd_next).performClick();
        // A token different from the registration one shows that the second login completed.
        waitFor(() -> !firstToken.equals(UserSession.getToken()));
        assertEquals(uid, UserSession.getUid());
        // The server must agree: the new token maps to the same user.
        assertEquals(uid, Backend.shared().state.userByToken(UserSession.getToken()).uid);
    }

    @Test
    public void setPasswordChecksBothFieldsAndTheLength() {
        Intent intent = new Intent().putExtra("KEY_TYPE", new LoginType(2)).putExtra("KEY_SESSIONID", "none");
        SetPasswordActivity screen = Robolectric.buildActivity(SetPasswordActivity.class, intent).setup().get();

        typePassword(screen, R.id.et_setpassword_pwd1, "secret123");
        typePassword(screen, R.id.et_setpassword_pwd2, "secret124");
        screen.findViewById(R.id.btn_setpassword_login).performClick();
        idle();
        // Differing fields are rejected with the two_pwd_donot_match toast.
        assertEquals(screen.getString(R.string.two_pwd_donot_match), ShadowToast.getTextOfLatestToast());

        // "short" has five characters, below the 8 to 16 range named by the second toast.
        typePassword(screen, R.id.et_setpassword_pwd1, "short");
        typePassword(screen, R.id.et_setpassword_pwd2, "short");
        screen.findViewById(R.id.btn_setpassword_login).performClick();
        idle();
        assertEquals(screen.getString(R.string.characters_8_16_contain_symbol_digit), ShadowToast.getTextOfLatestToast());
        // Neither rejected attempt starts another screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** Types into the text field inside a PasswordLayout. */
    private static void typePassword(Activity screen, int layoutId, String password) {
        ((EditText) screen.findViewById(layoutId).findViewById(R.id.iv_pwdlayout_et)).setText(password);
    }
}
