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

import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.net.model.jce.GameWinNotify;
import com.melnotia.maimai.net.model.pk.GameInfo;
import com.melnotia.maimai.ui.ScreenUtils;
import com.melnotia.maimai.ui.glide.GlideUtils;

/**
 * Shows the end of a camp PK (types 3 and 4) with a winner: the red camp's animation when the
 * alpha (starter) camp won, the blue camp's otherwise; closes itself after five seconds.
 */
public class PKingWin2Dialog extends BaseDialogFragment {
    public static final String TAG = "PKingWin2Dialog";
    ImageView mSvgaIv;

    public static PKingWin2Dialog newInstance() {
        PKingWin2Dialog fragment = new PKingWin2Dialog();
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
        super.onActivityCreated(savedInstanceState);
        initWindow();
        setupView();
    }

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
        getDialog().getWindow().setLayout(-1, -1);
    }

    private void setupView() {
        if (getView() == null) return;
        mSvgaIv = getView().findViewById(R.id.svga);
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        GameWinNotify win = PKManager.getInstance().pkGameWinInfo;
        GameInfo game = PKManager.getInstance().pkGameInfo;
        boolean redWon = win != null && win.winCamp != null && game != null && game.alphaCamp != null
                && win.winCamp.campCode == game.alphaCamp.campCode;
        GlideUtils.loadImageWithFadeSized(mActivity, mSvgaIv, redWon
                ? "https://static.pkgame.example/games/pk/camp_red.svga"
                : "https://static.pkgame.example/games/pk/camp_blue.svga", 1);
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissAllowingStateLoss();
            }
        }, 5000);
        // The round is over once its result is shown: the next accepted game can be stored.
        PKManager.getInstance().pkGameInfo = null;
        PKManager.getInstance().newPkGameInfo = null;
        PKManager.getInstance().campCode = 0;
        PKManager.getInstance().pkGameWinInfo = null;
    }
}
