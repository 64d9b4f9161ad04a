package com.melnotia.maimai.net.websocket.im;

import android.content.Context;

/**
 * What the IM layer asks of the app: opening a user's page.
 */
public interface IMApi {
    void gotoUserZone(Context context, long userId);
}
