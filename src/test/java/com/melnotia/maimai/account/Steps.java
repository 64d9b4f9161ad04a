package com.melnotia.maimai.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.LoginEndpoints;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.login.auth.LoginHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the account tests share: waiting on the app (its requests go over HTTP on other threads), the
 * backend stand-in's SMS outbox, and requests another client of an account makes.
 */
public final class Steps {
    private Steps() {
    }

    /** The app's session is this backend user's (what a login leaves behind). */
    static void loggedInAs(State.User user) {
        UserSession.setUid(user.uid);
        UserSession.setToken(user.token);
        UserSession.setLastUid(user.uid);
    }

    /** As after a sign-in: the session is the user's and the user login has brought the user info. */
    public static void signedIn(State.User user) {
        loggedInAs(user);
        LoginHelper.login(RuntimeEnvironment.getApplication(), null);
        waitFor(() -> AppState.userInfo.get() != null && AppState.userInfo.get().lUid == user.uid);
    }

    /** Runs what is due on the main looper, one frame later (so lists lay out their rows). */
    static void idle() {
        com.melnotia.launch.Waiting.idle();
    }

    /** Runs the main looper until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        com.melnotia.launch.Waiting.waitFor(condition);
    }

    /** The first activity the screen starts with the given class (other intents, such as a system picker, are passed over). */
    static Intent waitForStart(Activity screen, Class<?> activity) {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && activity.getName().equals(next.getComponent().getClassName())) {
                    started[0] = next;
                    return true;
                }
            }
            return false;
        });
        return started[0];
    }

    /** The code the backend stand-in sent to the number (its SMS outbox). */
    static String waitForCode(int callingCode, String phone) {
        LoginEndpoints.LoginState sms = Backend.shared().state.feature(LoginEndpoints.LoginState.class);
        waitFor(() -> sms.lastCode(callingCode, phone) != null);
        return sms.lastCode(callingCode, phone);
    }

    /** A request of another client of the user's account. */
    static void post(State.User user, String path, String json) throws Exception {
        HttpURLConnection c = open(user, path);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    static String get(State.User user, String path) throws Exception {
        HttpURLConnection c = open(user, path);
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** get, for use in a wait condition. */
    static String getQuietly(State.User user, String path) {
        try {
            return get(user, path);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static HttpURLConnection open(State.User user, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Backend.shared().baseUrl() + path).openConnection(Proxy.NO_PROXY);
        String params = "{\"token\":\"" + user.token + "\"}";
        c.setRequestProperty("mm-token", Base64.getEncoder().encodeToString(params.getBytes(StandardCharsets.UTF_8)));
        return c;
    }

    /** Clicks the view showing the text in one of the screen's dialogs. */
    /** The photo sheet's "select photo", then the system picker hands back a new picture of this name. */
    public static void pickPhoto(FragmentActivity screen, String name) throws IOException {
        idle();
        clickText(screen, screen.getString(com.dallevex.keke.R.string.select_photo));
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        File photo = new File(screen.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    static void clickText(FragmentActivity screen, String text) {
        waitFor(() -> findText(screen, text) != null);
        findText(screen, text).performClick();
        idle();
    }

    /** A view showing just the text in one of the screen's dialogs. */
    static View findText(FragmentActivity screen, String text) {
        List<Dialog> dialogs = new ArrayList<>(ShadowDialog.getShownDialogs());
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                dialogs.add(((DialogFragment) f).getDialog());
            }
        }
        for (Dialog d : dialogs) {
            if (d.isShowing()) {
                ArrayList<View> found = new ArrayList<>();
                d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
                for (View v : found) {
                    if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                        return v;
                    }
                }
            }
        }
        return null;
    }
}
