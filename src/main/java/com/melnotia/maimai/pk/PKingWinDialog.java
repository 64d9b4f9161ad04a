/*
 * Shows a full-width, transparent, undimmed dialog announcing a PK win. It reads the winner's
 * avatar and any positive combat-value gain from the shared PKManager singleton, then clears that
 * singleton's game state so the result is used only once. When the win SVGA animation is ready,
 * the avatar scales in. Half a second later the tips view fades in with a sweeping highlight, and
 * the dialog dismisses itself five seconds after the animation loaded. A tap anywhere closes it
 * sooner.
 */
package com.melnotia.maimai.pk;

import android.content.Context;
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
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.ui.glide.svga.GlideSvgaDrawable;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.ui.ScreenUtils;

public class PKingWinDialog extends BaseDialogFragment {

    public static final String TAG = "PKingWinDialog";

    private ImageView mSvgaIv;
    private ImageView win_avatar;
    private TextView win_gold;
    private View win_tips;
    private View saoguangIv;
    /**
     * The argument bundle stays empty, because all display data is read from PKManager in
     * setupView.
     */
    public static PKingWinDialog newInstance() {
        PKingWinDialog frag = new PKingWinDialog();
        Bundle bundle = new Bundle();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_pkbox_win, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Window sizing runs here, after the dialog exists, and before views are bound and
        // animations start.
        initWindow();
        setupView();
    }

    private void initWindow() {
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        // A zero dim amount leaves the screen behind fully visible. The height is fixed at 330 dp
        // whatever the content.
        params.dimAmount = 0.0f;
        params.gravity = Gravity.CENTER;
        params.width = ScreenUtils.getScreenWidth((Context) mActivity);
        params.height = ResourceUtils.dpToPx(mActivity, 330.0f);
        window.setAttributes(params);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void setupView() {
        View view = getView();
        // Without a root view nothing is bound, PKManager state is not cleared and no animation
        // starts.
        if (view == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss avoids an IllegalStateException when the tap arrives
                // after the host has saved its state.
                PKingWinDialog.this.dismissAllowingStateLoss();
            }
        });

        mSvgaIv = (ImageView) findViewById(R.id.iv_win_svga);
        win_avatar = (ImageView) findViewById(R.id.win_avatar);
        win_gold = (TextView) findViewById(R.id.win_gold);
        win_tips = findViewById(R.id.win_tips);
        saoguangIv = findViewById(R.id.iv_saoguang);

        if (PKManager.getInstance().pkGameWinInfo != null&&PKManager.getInstance().pkGameWinInfo.winner != null) {
            GlideUtils.loadCenterCropImage(getActivity(),win_avatar,PKManager.getInstance().pkGameWinInfo.winner.avatar,R.drawable.ic_mine_avatar);
            // A gain of zero or less leaves win_gold with its layout text. For example, a gain of
            // 25 shows "+25".
            if (PKManager.getInstance().pkGameWinInfo.winner.growCombatValues>0){
                win_gold.setText("+"+ PKManager.getInstance().pkGameWinInfo.winner.growCombatValues);
            }
        }

        // The reset must follow the reads above. Moving it earlier would leave the avatar and gain
        // unset, and any later reader sees no game or winner.
        PKManager.getInstance().campCode = 0;
        PKManager.getInstance().pkGameInfo = null;
        PKManager.getInstance().newPkGameInfo = null;
        PKManager.getInstance().pkGameWinInfo = null;

        // Both callbacks return false so Glide still does its default handling of setting the
        // drawable or error on mSvgaIv. On failure nothing further runs: the avatar never scales
        // in and only a tap closes the dialog.
        GlideUtils.loadSvgaWithOptions(mActivity, mSvgaIv, "pk/shengli.svga", 1, false, new RequestListener<GlideSvgaDrawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<GlideSvgaDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideSvgaDrawable resource, Object model, Target<GlideSvgaDrawable> target, DataSource dataSource, boolean isFirstResource) {
                win_avatar.animate().scaleX(1).scaleY(1).setDuration(500).start();
                if (getView() != null) {
                    getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (win_tips != null) {
                                win_tips.animate().alpha(1).setDuration(1500).start();
                                if (saoguangIv != null&&mActivity!=null) {
                                    // The highlight starts one own-width left of its origin and
                                    // slides to the tips width plus its own width, fully crossing
                                    // the tips. With a width of 40 and tips of 200, it moves from
                                    // -40 to 240.
                                    saoguangIv.setTranslationX(-saoguangIv.getMeasuredWidth());
                                    saoguangIv.setVisibility(View.VISIBLE);
                                    saoguangIv.animate().translationX(win_tips.getMeasuredWidth()+(saoguangIv.getMeasuredWidth())).setDuration(2700).start();
                                }
                            }
                        }
                    }, 500);
                    // The five-second auto-dismiss counts from when the animation resource became
                    // ready, not from when the dialog appeared.
                    getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PKingWinDialog.this.dismissAllowingStateLoss();
                        }
                    }, 5000);
                }
                return false;
            }
        });
    }

}
