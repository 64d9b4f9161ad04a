package com.melnotia.maimai.module.launch;

import com.melnotia.maimai.common.core.PlaneMessage;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Follows the jump requests PlaneUrlUtil posts: the home page opens on the request's tab and is
 * handed its link (a room to enter) and its extras.
 */
public class PlaneReceiver {

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlaneRequest(PlaneMessage.Request request) {
        Navigator.startHomePage(request.context, request.tab, request.url, request.jumpFirstRoom, request.bundle);
    }
}
