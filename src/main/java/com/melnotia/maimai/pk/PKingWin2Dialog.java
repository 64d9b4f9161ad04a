package com.melnotia.maimai.pk;

import android.os.Bundle;

import com.melnotia.maimai.net.model.jce.GameWinNotify;
import com.melnotia.maimai.net.model.pk.GameInfo;
import com.melnotia.maimai.ui.glide.GlideUtils;

/**
 * Shows the end of a camp PK (types 3 and 4) with a winner: the draw dialog's full-screen view,
 * playing the red camp's animation when the alpha (starter) camp won, the blue camp's otherwise.
 */
public class PKingWin2Dialog extends PKingDraw2Dialog {

    public static PKingWin2Dialog newInstance() {
        PKingWin2Dialog fragment = new PKingWin2Dialog();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Read before the draw dialog's setup clears the round.
        GameWinNotify win = PKManager.getInstance().pkGameWinInfo;
        GameInfo game = PKManager.getInstance().pkGameInfo;
        boolean redWon = win != null && win.winCamp != null && game != null && game.alphaCamp != null
                && win.winCamp.campCode == game.alphaCamp.campCode;
        super.onActivityCreated(savedInstanceState);
        if (mSvgaIv != null) {
            GlideUtils.loadImageWithFadeSized(mActivity, mSvgaIv, redWon
                    ? "https://static.pkgame.example/games/pk/camp_red.svga"
                    : "https://static.pkgame.example/games/pk/camp_blue.svga", 1);
        }
    }
}
