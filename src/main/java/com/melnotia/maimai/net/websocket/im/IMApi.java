package com.melnotia.maimai.net.websocket.im;

import android.content.Context;

/**
 * What the IM layer asks the app to do: open a user's page.
 */
public interface IMApi {
    void gotoUserZone(Context context, long uid);
}
