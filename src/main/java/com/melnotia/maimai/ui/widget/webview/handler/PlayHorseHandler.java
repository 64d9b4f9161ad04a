/*
 * Registers two bridge handlers when initialized, and both open HorsePlayDialog on the hosting
 * activity's fragment manager. "playHorseView" builds a HorseInfo whose effectUrl is the raw data,
 * while "playHorseViewWithId" parses JSON such as {"horseId": 12} and shows the HorseInfo cached
 * for that id. Neither handler replies through the callback function, and empty data is ignored by
 * both.
 */
package com.melnotia.maimai.ui.widget.webview.handler;

import android.text.TextUtils;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.melnotia.maimai.StoreCache;
import com.melnotia.maimai.module.main.gifs.HorsePlayDialog;
import com.melnotia.maimai.net.model.HorseInfo;
import com.melnotia.maimai.ui.widget.webview.PTWebViewFragment;
import com.melnotia.maimai.ui.widget.webview.handler.base.BaseWebViewMultiHandler;

import org.json.JSONObject;

/**
 * 播放小马
 */
public final class PlayHorseHandler extends BaseWebViewMultiHandler {
    @Override
    public void initHandler(PTWebViewFragment webViewFragment) {
        super.initHandler(webViewFragment);
        registerHandler("playHorseView", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                HorseInfo horseInfo = new HorseInfo();
                horseInfo.effectUrl = data;

                // The nested conditionals pass a null fragment manager whenever the fragment
                // reference, the fragment or its activity is missing.
                HorsePlayDialog.Companion.show(getWebViewFragment() != null ? getWebViewFragment().get() != null ? getWebViewFragment().get().mActivity != null ? getWebViewFragment().get().mActivity.getSupportFragmentManager() : null : null : null, horseInfo);
            }
        });

        registerHandler("playHorseViewWithId", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(data);
                    // getLong throws JSONException when horseId is absent or not a number, and the
                    // catch below handles it.
                    long horseId = object.getLong("horseId");
                    HorseInfo horseInfo = StoreCache.getHorseInfo(horseId);
                    // An id with no cached HorseInfo shows nothing.
                    if (horseInfo != null) {
                        HorsePlayDialog.Companion.show(getWebViewFragment() != null ? getWebViewFragment().get() != null ? getWebViewFragment().get().mActivity != null ? getWebViewFragment().get().mActivity.getSupportFragmentManager() : null : null : null, horseInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
