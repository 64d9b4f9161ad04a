/*
 * Shows a centered modal dialog whose content is the dialog_findring layout. showIn builds a new
 * instance and hands it to the activity's fragment manager under a fixed tag. After the view is
 * inflated, onActivityCreated restyles the dialog window so the layout floats on a dimmed screen
 * at a fixed width.
 */
package com.melnotia.maimai.module.friendship;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.common.util.ResourceUtils;

public class FindRingDialog extends BaseDialogFragment {

    public static void showIn(FragmentActivity activity) {
        // A null activity is ignored, so callers need not check it.
        if (activity == null) {
            return;
        }

        new FindRingDialog().showAllowingStateLoss(activity.getSupportFragmentManager(), "FindRingDialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_findring, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        configureWindow();
    }

    /**
     * getDialog() is used without a null check, so this only runs once the dialog exists. The
     * transparent background removes the default window frame so the layout's own background
     * shows.
     */
    private void configureWindow() {
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();

        params.dimAmount = 0.5f;
        params.gravity = Gravity.CENTER;
        params.width = ResourceUtils.dp2px(mActivity, 312f);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        window.setAttributes(params);
    }
}
