/*
 * Adapts a ResultCallback for MusicTimbreRsp to a weakly held TimbreListener. Each result is
 * forwarded only while getListener still returns the listener, and is dropped silently after that.
 */
package com.melnotia.maimai.utils.callback.timbre;

import com.melnotia.maimai.callback.ResultCallback;
import com.melnotia.maimai.net.model.jce.MusicTimbreRsp;
import com.melnotia.maimai.utils.callback.WeakListenerHolder;
import com.melnotia.maimai.utils.callback.listener.TimbreListener;

public class TimbreCallback extends WeakListenerHolder implements ResultCallback<MusicTimbreRsp> {



    public TimbreCallback(TimbreListener listener) {
        super(listener);
    }

    /**
     * The isLoadMore flag is ignored and only the response is passed on.
     */
    @Override
    public void onSuccess2(MusicTimbreRsp musicTimbreRsp, boolean isLoadMore) {
        TimbreListener listener = getListener();
        if (listener != null) listener.onSuccess(musicTimbreRsp);
    }

    @Override
    public void onFailure2(Throwable t) {
        // The Throwable is not passed on, so the listener only learns that the call failed.
        TimbreListener listener = getListener();
        if (listener != null) listener.onFailure();

    }
}
