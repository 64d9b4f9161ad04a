/*
 * Builds one ACTION_SEND text intent from a ShareInfo, starts it, and reports the outcome through
 * an optional callback. The subject is the title, the text is the content and the url on separate
 * lines, and the type picks either a fixed target package or a chooser. A targeted app is checked
 * for before starting, so a missing app is reported as an error rather than thrown.
 */
package com.melnotia.kito.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Shares a text with its link through the app the ShareInfo names (Facebook, WhatsApp) or the
 * system's share sheet. The other app gives no answer back, so a share counts as done once that
 * app is opened; a missing app is an error.
 */
public final class ShareManager {

    private ShareManager() {
    }

    public static void share(Activity activity, ShareInfo info, ShareCallback callback) {
        // A missing activity or info counts as a cancel, not an error.
        if (activity == null || info == null) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (!TextUtils.isEmpty(info.title)) {
            send.putExtra(Intent.EXTRA_SUBJECT, info.title);
        }
        send.putExtra(Intent.EXTRA_TEXT, text(info));
        Intent intent;
        switch (info.type) {
            case ShareInfo.TYPE_FACEBOOK:
                send.setPackage("com.facebook.katana");
                intent = send;
                break;
            case ShareInfo.TYPE_WHATSAPP:
                send.setPackage("com.whatsapp");
                intent = send;
                break;
            default:
                // The chooser wraps send, so send itself has no package on this path and the
                // install check below is skipped.
                intent = Intent.createChooser(send, info.title);
                break;
        }
        // Only a fixed package is checked; resolveActivity returns null when no installed activity
        // in that package accepts the intent.
        if (send.getPackage() != null && send.resolveActivity(activity.getPackageManager()) == null) {
            if (callback != null) {
                callback.onError(new ActivityNotFoundException(send.getPackage() + " is not installed"));
            }
            return;
        }
        try {
            // onSuccess means only that the other app was launched.
            activity.startActivity(intent);
            if (callback != null) {
                callback.onSuccess();
            }
        } catch (ActivityNotFoundException e) {
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    /**
     * Either part may be empty: content A with url B gives "A", a newline, then "B"; with no
     * content only the url is sent, and with neither the text is empty.
     */
    private static String text(ShareInfo info) {
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(info.content)) {
            text.append(info.content);
        }
        if (!TextUtils.isEmpty(info.url)) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(info.url);
        }
        return text.toString();
    }
}
