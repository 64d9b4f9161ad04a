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
        return inflater.inflate(getLayoutId(), container, false);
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
