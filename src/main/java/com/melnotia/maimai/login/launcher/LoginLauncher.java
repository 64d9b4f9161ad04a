package com.melnotia.maimai.login.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melnotia.maimai.login.LoginCodeActivity;
import com.melnotia.maimai.login.LoginMainActivity;
import com.melnotia.maimai.login.SetUserActivity;
import com.sahooz.library.PickActivity;

/**
 * Opens the login module's screens.
 */
public class LoginLauncher {

    /**
     * The login entry screen, e.g. after a logout.
     */
    public static void launch(Context context) {
        start(context, LoginMainActivity.class, null);
    }

    /**
     * The SMS code screen. The bundle carries KEY_TYPE (2 register, 3 reset password, 4 SMS
     * login), KEY_PHONE and KEY_CALLINGCODE; registering and resetting go on to set a password
     * once the code is verified.
     */
    public static void launch(Context context, Bundle bundle) {
        start(context, LoginCodeActivity.class, bundle);
    }

    /**
     * The new-user profile screen; "from" in the bundle names the login type that made the
     * account.
     */
    public static void launchWithBundle(Context context, Bundle bundle) {
        start(context, SetUserActivity.class, bundle);
    }

    /**
     * The country list. The chosen country comes back to the activity's onActivityResult under
     * requestCode, as the "country" extra.
     */
    public static void launchCountryPicker(Context context, int requestCode) {
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(new Intent(context, PickActivity.class), requestCode);
        }
    }

    private static void start(Context context, Class<? extends Activity> activity, Bundle bundle) {
        Intent intent = new Intent(context, activity);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
