package com.melnotia.maimai.base;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A dialog fragment showing getLayoutId() in a window sized by getWidth/getHeight (match parent
 * width, wrapped height by default). Subclasses adjust the window in setupLayoutParams; a
 * transparent dialog draws no window background of its own.
 */
public abstract class BaseDialog extends BaseDialogFragment {

    /** The inflated getLayoutId() layout, set in onCreateView. */
    protected View rootView;

    protected abstract int getLayoutId();

    public int getWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    public int getHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public boolean canceledOnTouchOutside() {
        return true;
    }

    protected boolean isTransparent() {
        return false;
    }

    /**
     * Called with the window's attributes after width and height are set, before they apply.
     */
    public void setupLayoutParams(WindowManager.LayoutParams params) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    /** Sets how much the window behind the dialog is dimmed (0 none, 1 black). */
    public void setDimAmount(float amount) {
        Dialog dialog = getDialog();
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (amount > 0f) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        window.setDimAmount(amount);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside());
        Window window = dialog.getWindow();
        if (isTransparent()) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = getWidth();
        params.height = getHeight();
        setupLayoutParams(params);
        window.setAttributes(params);
    }
}
