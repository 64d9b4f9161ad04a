package com.melnotia.kito.share;

import android.app.Activity;

import com.melnotia.maimai.net.model.jce.RoomInfo;

/**
 * Sharing from places that hold one helper: the same room share as RoomShareHelper.
 */
public final class ShareHelper {
    public static final ShareHelper instance = new ShareHelper();

    private ShareHelper() {
    }

    public void shareRoom(Activity activity, RoomInfo roomInfo) {
        RoomShareHelper.Companion.shareRoom(activity, roomInfo);
    }
}
