package com.melnotia.maimai.ui.dialog;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/**
 * A one-action menu: a dialog showing the action's name (e.g. "Delete", "Copy"); tapping it calls
 * the listener, tapping outside or back closes the dialog and does nothing.
 */
public class DialogBuilder {

    public interface ConfirmListener {
        void onConfirm();
    }

    public static AlertDialog show(Activity activity, String action, final ConfirmListener listener) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setItems(new CharSequence[]{action}, (dialog, which) -> {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onConfirm();
                    }
                })
                .show();
    }
}
