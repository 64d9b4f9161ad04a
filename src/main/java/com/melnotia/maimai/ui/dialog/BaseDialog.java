package com.melnotia.maimai.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.melnotia.maimai.common.app.AppContext;

/**
 * A plain dialog with a theme, shown only while its activity is alive.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void showDialog() {
        Activity activity = AppContext.getActivity(getContext());
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            return;
        }
        show();
    }
}
