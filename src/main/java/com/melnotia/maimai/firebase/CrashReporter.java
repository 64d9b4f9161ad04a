/*
 * Tags Crashlytics reports with the signed-in user's id and the install channel. It does nothing
 * when the uid is not positive, and any Firebase error is printed and swallowed.
 */
package com.melnotia.maimai.firebase;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.utils.DeviceUtils;

public class CrashReporter {

    public static void setUserInfo() {
        if (UserSession.getUid() > 0) {
            try {
                FirebaseCrashlytics.getInstance().setUserId(UserSession.getUid() + "");
                FirebaseCrashlytics.getInstance().setCustomKey("channel", DeviceUtils.getChannel());
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }
}
