package com.melnotia.launch;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.shadows.ShadowToast;

/** Finding what the app shows, by its text, in a test. */
public final class Views {
    private Views() {
    }

    /** A view under root showing exactly this text, or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The latest toast says this text (as its text or in its own view). */
    public static boolean toastShown(String text) {
        Toast toast = ShadowToast.getLatestToast();
        return toast != null && (text.equals(ShadowToast.getTextOfLatestToast())
                || (toast.getView() != null && withText(toast.getView(), text) != null));
    }
}
