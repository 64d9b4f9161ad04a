/*
 * Full-screen, transparent, undimmed dialog that plays a draw animation loaded from a remote file.
 * A tap dismisses it, and so does a 5000 ms timer. Setting it up also clears PKManager's current
 * game, new game, camp code and win info.
 */
package com.melnotia.maimai.pk;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melnotia.maimai.R;
import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.ui.ScreenUtils;
import com.melnotia.maimai.ui.glide.GlideUtils;

/**
 * 显示　pk结束 平局动画
 */
public class PKingDraw2Dialog extends BaseDialogFragment {
    public static final String TAG = "PKingDrawDialog";
    ImageView mSvgaIv;

    public PKingDraw2Dialog() {
    }

    /**
     * Attaches an empty argument bundle; the dialog reads nothing from it.
     */
    public static PKingDraw2Dialog newInstance() {
        PKingDraw2Dialog fragment = new PKingDraw2Dialog();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_pkbox_draw2, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs window setup before the view setup, once getDialog and getView are both available.
        super.onActivityCreated(savedInstanceState);
        initWindow();
        setupView();
    }

    /**
     * Sizes the window to the full screen pixel size with a transparent background and no dim, so
     * only the animation is visible.
     */
    private void initWindow() {
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.0f;
        params.gravity = Gravity.CENTER;
        params.width = ScreenUtils.getScreenWidth(mActivity);
        params.height = ScreenUtils.getScreenHeight(mActivity);
        window.setAttributes(params);
    }

    @Override
    public void onStart() {
        super.onStart();
        // MATCH_PARENT for both width and height, applied on every start in addition to
        // initWindow.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }


    private void setupView() {
        if (getView() == null) return;
        mSvgaIv = getView().findViewById(R.id.svga);
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss lets the tap and the timer dismiss the dialog even
                // after the activity has saved its state.
                dismissAllowingStateLoss();
            }
        });
        GlideUtils.loadImageWithFadeSized(mActivity, mSvgaIv, "https://static.example/games/pk/camp_draw.svga", 1);
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissAllowingStateLoss();
            }
        }, 5000);
        // PKManager is reset as soon as the view is set up, not when the dialog closes.
        PKManager.getInstance().pkGameInfo = null;
        PKManager.getInstance().newPkGameInfo = null;
        PKManager.getInstance().campCode = 0;
        PKManager.getInstance().pkGameWinInfo = null;


    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }
}
