// Stand-in for the circleDialog library: only the members this app calls.
package com.mylhyl.circledialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog fragment whose content comes from createView. The shrunk setters are the ones the app
 * calls: ʻ(boolean) close on a touch outside, ʼ(boolean) close on back, ʻ(int) gravity,
 * ʽ(int) corner radius in px, ʻ(float) width as a share of the screen width.
 */
public abstract class BaseCircleDialog extends DialogFragment {
    private boolean canceledOnTouchOutside = true;
    private int gravity = Gravity.CENTER;
    private int radius;
    private float widthRatio;
    private int windowAnimations;
    private android.content.DialogInterface.OnDismissListener dismissListener;

    public abstract View createView(Context context, LayoutInflater inflater, ViewGroup container);

    public void ʻ(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public void ʼ(boolean cancelable) {
        setCancelable(cancelable);
    }

    public void ʻ(int gravity) {
        this.gravity = gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void ʽ(int radius) {
        this.radius = radius;
    }

    public void ʻ(float widthRatio) {
        this.widthRatio = widthRatio;
    }

    /** Shows this dialog in the activity's fragment manager, tagged with the class name. */
    public BaseCircleDialog show(androidx.fragment.app.FragmentActivity activity) {
        show(activity.getSupportFragmentManager(), getClass().getSimpleName());
        return this;
    }

    /** Called when this dialog goes away. */
    public BaseCircleDialog dismissListener(android.content.DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    @Override
    public void onDismiss(android.content.DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    void setWindowAnimations(int windowAnimations) {
        this.windowAnimations = windowAnimations;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(getContext(), inflater, container);
        if (view != null && radius > 0) {
            view.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View v, Outline outline) {
                    outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
                }
            });
            view.setClipToOutline(true);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = gravity;
        if (widthRatio > 0) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            params.width = (int) (metrics.widthPixels * widthRatio);
        } else {
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        if (windowAnimations != 0) {
            params.windowAnimations = windowAnimations;
        }
        window.setAttributes(params);
    }
}
