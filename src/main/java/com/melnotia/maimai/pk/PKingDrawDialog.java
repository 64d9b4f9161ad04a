/*
 * Full-screen draw dialog showing the starter and accepter avatars taken from PKManager, with a
 * timed animation. The background fades in over 1000 ms. At 750 ms the avatars slide toward each
 * other and the draw badge scales to full size. At 2000 ms a sheen sweeps across the screen for
 * 2500 ms, and at 5000 ms the dialog dismisses itself; a tap closes it earlier. PKManager's game
 * state is read for the avatars and then cleared, and onDestroyView cancels the view animations
 * that are still running.
 */
package com.melnotia.maimai.pk;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melnotia.maimai.R;
import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.ui.AnimInterpolators;
import com.melnotia.maimai.ui.ScreenUtils;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.utils.RtlUtil;

/**
 * 显示　pk结束 平局动画
 */
public class PKingDrawDialog extends BaseDialogFragment {
    public static final String TAG = "PKingDrawDialog";

    /**
     * Left and right avatar views; which player goes on which side depends on layout direction.
     */
    private ImageView draw_left_avatar;
    private ImageView draw_right_avatar;
    /**
     * Background that fades to full opacity as the first step of the animation.
     */
    private View bgIv;
    private View drawIv;
    /**
     * Sheen image that sweeps across the screen from off its left edge.
     */
    private View saoguangIv;

    public PKingDrawDialog() {
    }

    public static PKingDrawDialog newInstance() {
        PKingDrawDialog fragment = new PKingDrawDialog();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_pkbox_draw, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initWindow();
        setupView();
    }

    /**
     * Sizes the window to the full screen pixel size with a transparent background and no dim.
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


    private void setupView() {
        if (getView() == null) return;
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        draw_left_avatar = (ImageView) findViewById(R.id.draw_left_avatar);
        draw_right_avatar = (ImageView) findViewById(R.id.draw_right_avatar);
        bgIv = findViewById(R.id.iv_draw_bg);
        drawIv = findViewById(R.id.iv_draw);
        saoguangIv = findViewById(R.id.iv_draw_saoguang);
        // Avatars are loaded only when both the win info and the game are set. The starter goes on
        // the left in left-to-right layouts and on the right in right-to-left ones, and the
        // accepter takes the other side.
        if (PKManager.getInstance().pkGameWinInfo != null && PKManager.getInstance().pkGameInfo != null) {
            if (PKManager.getInstance().pkGameInfo.starter != null) {
                ImageView redAvatarIv = RtlUtil.isRtlLayout() ? draw_right_avatar : draw_left_avatar;
                GlideUtils.loadCenterCropImage(getActivity(), redAvatarIv, PKManager.getInstance().pkGameInfo.starter.avatar, R.drawable.ic_mine_avatar);
            }
            if (PKManager.getInstance().pkGameInfo.accepter != null) {
                ImageView blueAvatarIv = RtlUtil.isRtlLayout() ? draw_left_avatar: draw_right_avatar;
                GlideUtils.loadCenterCropImage(getActivity(), blueAvatarIv, PKManager.getInstance().pkGameInfo.accepter.avatar, R.drawable.ic_mine_avatar);
            }

        }
        // The reset must stay after the avatar loading above, because that code reads the very
        // fields being cleared.
        PKManager.getInstance().campCode = 0;
        PKManager.getInstance().pkGameInfo = null;
        PKManager.getInstance().newPkGameInfo = null;
        PKManager.getInstance().pkGameWinInfo = null;

        // start the animation once the layout has been measured
        bgIv.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removing the listener first keeps later layout passes from restarting
                        // the animation.
                        bgIv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        animate();
                    }
                });
    }

    private void animate() {
        if (getView() == null) return;
        // Moves the sheen left by its own measured width, so it starts fully off the left edge;
        // this needs the layout pass that triggered animate.
        saoguangIv.setTranslationX(-saoguangIv.getMeasuredWidth());
        bgIv.animate()
                .alpha(1f)
                .setDuration(1000)
                .start();
        // At 750 ms the left avatar moves +132 dp and the right one −132 dp, so the two meet from
        // opposite sides.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The checks skip the animation if the dialog lost its activity or views before
                // the delay ran out.
                if (mActivity != null) {
                    if (draw_left_avatar != null && draw_right_avatar != null && drawIv != null) {
                        final float translationX = ResourceUtils.dpToPx(mActivity, 132.0f);
                        draw_left_avatar.animate()
                                .translationX(translationX)
                                .setDuration(1000)
                                .setInterpolator(AnimInterpolators.interpolator)
                                .start();
                        draw_right_avatar.animate()
                                .translationX(-translationX)
                                .setDuration(1000)
                                .setInterpolator(AnimInterpolators.interpolator)
                                .start();
                        drawIv.setVisibility(View.VISIBLE);
                        drawIv.animate()
                                .scaleX(1f)
                                .scaleY(1f)
                                .setDuration(1000)
                                .start();
                    }
                }

            }
        }, 750);
        // At 2000 ms the sheen slides to x equal to the screen width, crossing the whole screen in
        // 2500 ms.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (saoguangIv != null && mActivity != null) {
                    saoguangIv.animate()
                            .translationX(ScreenUtils.getScreenWidth(mActivity))
                            .setDuration(2500)
                            .start();
                }
            }
        }, 2000);

        // Closes the dialog 5000 ms after the animation starts, after the sheen ends at 4500 ms.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissAllowingStateLoss();
            }
        }, 5000);
    }


    /**
     * Cancels any view animation still running, so none keeps driving views after the dialog's
     * view is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (draw_left_avatar != null) {
            draw_left_avatar.animate()
                    .cancel();
        }
        if (draw_right_avatar != null) {
            draw_right_avatar.animate()
                    .cancel();
        }
        if (drawIv != null) {
            drawIv.animate()
                    .cancel();
        }
        if (bgIv != null) {
            bgIv.animate()
                    .cancel();
        }
        if (saoguangIv != null) {
            saoguangIv.animate()
                    .cancel();
        }

    }
}
