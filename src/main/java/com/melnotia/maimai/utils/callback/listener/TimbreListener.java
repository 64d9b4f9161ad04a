/*
 * Callback contract for a MusicTimbreRsp request: it hands over the response on success and passes
 * nothing on failure.
 */
package com.melnotia.maimai.utils.callback.listener;

import com.melnotia.maimai.net.model.jce.MusicTimbreRsp;

public interface TimbreListener {

    void onSuccess(MusicTimbreRsp rsp);

    void onFailure();
}
