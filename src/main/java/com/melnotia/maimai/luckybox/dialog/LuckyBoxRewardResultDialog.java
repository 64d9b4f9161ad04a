/*
 * Shows the result of opening a lucky box. get() packs the reward result and the tapped box's
 * screen rectangle into the arguments, and onCreate unpacks them. onActivityCreated sizes the
 * window, finds the views, wires the OK button, starts the fly-in animation, sets the gift image
 * and writes the congratulation text. During the animation an image moves from the box position to
 * the gift area while doubling in size. When it ends, an SVGA plays once, and only when that
 * playback ends does the main content become visible.
 */
package com.melnotia.maimai.luckybox.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.luckybox.R;
import com.melnotia.maimai.luckybox.bean.LuckyBoxRewardResult;
import com.melnotia.maimai.ui.glide.svga.GlideSvgaDrawable;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.utils.TextFormatUtils;
import com.melnotia.maimai.utils.ViewAnimationUtils;
import com.melnotia.maimai.utils.RtlUtil;

public class LuckyBoxRewardResultDialog extends BaseDialogFragment {

    private static final String KEY_REWARDINFO = "Key_RewardInfo";
    private static final String KEY_RECT = "Key_Rect";

    /**
     * boxRect is read as screen coordinates; initData subtracts the dialog root's on-screen
     * position from it.
     */
    public static LuckyBoxRewardResultDialog get(LuckyBoxRewardResult info, Rect boxRect) {
        LuckyBoxRewardResultDialog dialog = new LuckyBoxRewardResultDialog();
        Bundle args = new Bundle();
        args.putSerializable(KEY_REWARDINFO, info);
        args.putParcelable(KEY_RECT, boxRect);
        dialog.setArguments(args);
        return dialog;
    }

    private LuckyBoxRewardResult mRewardResultInfo;
    private Rect mBoxRect;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null, and onActivityCreated and initData then
        // dereference them, so the dialog is expected to be built through get().
        if (getArguments() != null) {
            mRewardResultInfo = (LuckyBoxRewardResult) getArguments().getSerializable(KEY_REWARDINFO);
            mBoxRect = getArguments().getParcelable(KEY_RECT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_luckybox_result, container, false);
    }

    private void initWindow() {
        final Window window = getDialog().getWindow();
        // The window background is made transparent so only the inflated layout is drawn over a
        // half-dimmed screen.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.5f;
        lp.gravity = Gravity.CENTER;
        // Fixed size of 332 by 329 dp, converted to pixels for the current screen density.
        int width = ResourceUtils.dpToPx(getContext(), 332);
        int height = ResourceUtils.dpToPx(getContext(), 329);
        lp.width = width;
        lp.height = height;
        window.setAttributes(lp);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initWindow();
        initView();
        initListener();
        initData();
        // Reward type 3 uses a bundled gold icon; every other type loads getAndroidUrl() through
        // Glide.
        if (mRewardResultInfo.getRewardType() == 3) {
            mGiftIv.setImageResource(R.mipmap.ic_luckybox_gold);
        } else {
            GlideUtils.loadImage(mActivity, mGiftIv, mRewardResultInfo.getAndroidUrl());
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(ResourceUtils.getString(R.string.luckybox_congratulations)).append("\n");
        // A count is appended only when it is above one, for example name "Rose" with num 3 gives
        // "Rose x3" and num 1 gives "Rose".
        String rewardName = mRewardResultInfo.getRewardName() + (mRewardResultInfo.getNum() > 1 ? " x" + mRewardResultInfo.getNum() : "");
        // The reward name is inserted into the formatted string and then that same substring is
        // coloured, so the search text must match what was inserted.
        builder.append(TextFormatUtils.highlightText(ResourceUtils.getString(R.string.luckybox_reward_you_what, rewardName), rewardName, Color.parseColor("#FFE000")));
        mContentTv.setText(builder);
    }

    private ImageView mAnimIv;
    private ImageView mGiftSvgaIv;
    private View mMainView;
    private ImageView mGiftIv;
    private TextView mContentTv;

    private void initView() {
        mAnimIv = (ImageView) findViewById(R.id.iv_anim_luckybox_pic);
        mGiftSvgaIv = (ImageView) findViewById(R.id.svga_luckybox_result_gift);
        mMainView = findViewById(R.id.layout_luckybox_result_main);
        mGiftIv = (ImageView) findViewById(R.id.iv_luckybox_result_gift);
        mContentTv = (TextView) findViewById(R.id.tv_luckybox_result_content);
    }

    private void initListener() {
        View buttonView = findViewById(R.id.btn_luckybox_result_ok);
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * ObjectAnimator in initData finds this setter by the property name "transX", so renaming it
     * or making it non-public stops the horizontal movement. It moves the image by its left
     * margin, pinned to the top and to the start or end side depending on RtlUtil.isRtlLayout().
     */
    public void setTransX(float value) {
        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mAnimIv.getLayoutParams();
        lp.leftMargin = (int) value;
        lp.gravity = Gravity.TOP | (RtlUtil.isRtlLayout() ? Gravity.END : Gravity.START);
        mAnimIv.setLayoutParams(lp);
    }

    /**
     * Counterpart for the "transY" property; it moves the image by its top margin.
     */
    public void setTransY(float value) {
        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mAnimIv.getLayoutParams();
        lp.topMargin = (int) value;
        lp.gravity = Gravity.TOP | (RtlUtil.isRtlLayout() ? Gravity.END : Gravity.START);
        mAnimIv.setLayoutParams(lp);
    }

    private void initData() {
        // Posted to run after layout, so getX, getY and the measured sizes of the SVGA view are
        // already set.
        mGiftSvgaIv.post(new Runnable() {
            @Override
            public void run() {
                int[] locations = new int[2];
                getView().getLocationOnScreen(locations);
                // Start position is the box rectangle relative to the dialog root. For example,
                // box left 100 with the root at screen x 20 gives 80.
                float a = mBoxRect.left - locations[0];
                // The end position is a quarter of the way into the SVGA view, using integer
                // division. For example, x 200 with width 162 gives 200 + 40 = 240.
                float b = mGiftSvgaIv.getX() + mGiftSvgaIv.getMeasuredWidth() / 4;
                ObjectAnimator translationX = ObjectAnimator.ofFloat(LuckyBoxRewardResultDialog.this, "transX", a, b);

                float i = mBoxRect.top - locations[1];
                float j = mGiftSvgaIv.getY() + mGiftSvgaIv.getMeasuredHeight() / 4;
                ObjectAnimator translationY = ObjectAnimator.ofFloat(LuckyBoxRewardResultDialog.this, "transY", i, j);

                // Scale runs from 1 to 2 together with both translations over 1000 ms, speeding up
                // towards the end.
                ObjectAnimator scalex = ObjectAnimator.ofFloat(mAnimIv, "scaleX", 1f, 2f);
                ObjectAnimator scaley = ObjectAnimator.ofFloat(mAnimIv, "scaleY", 1f, 2f);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(translationX, translationY, scalex, scaley);
                animatorSet.setDuration(1000);
                animatorSet.setInterpolator(new AccelerateInterpolator());
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mAnimIv.setVisibility(View.GONE);
                        // After the fly-in, the image is hidden and the opening SVGA is loaded
                        // into the gift view. The main content stays hidden until this playback
                        // ends.
                        GlideUtils.loadSvgaWithOptions(mActivity, mGiftSvgaIv, "luckybox/luckybox_open.svga", 1, true, new RequestListener<GlideSvgaDrawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<GlideSvgaDrawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(
                                    GlideSvgaDrawable resource,
                                    Object model,
                                    Target<GlideSvgaDrawable> target,
                                    DataSource dataSource,
                                    boolean isFirstResource) {
                                if (resource != null) {
                                    // Earlier callbacks are removed first so only one end listener
                                    // shows the main view.
                                    resource.clearAnimationCallbacks();
                                    resource.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
                                        @Override
                                        public void onAnimationEnd(Drawable drawable) {
                                            super.onAnimationEnd(drawable);
                                            mMainView.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                                // Returning false lets Glide still place the drawable into the
                                // view.
                                return false;
                            }
                        });
                    }
                });
                animatorSet.start();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Called after the superclass tears the view down, to clear the callbacks on the SVGA
        // view's drawable now that the views are gone.
        ViewAnimationUtils.clearDrawableCallbacks(mGiftSvgaIv);
    }
}
