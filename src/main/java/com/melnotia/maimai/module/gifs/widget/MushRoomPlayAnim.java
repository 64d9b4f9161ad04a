/*
 * Supplies BaseSvgaAnim with the notification's SVGA URL. A null notification or an empty URL
 * yields "", so the effect stops immediately after attach.
 */
package com.melnotia.maimai.module.gifs.widget;

import android.text.TextUtils;

import com.melnotia.maimai.net.model.jce.MushRoomPlayNotify;

public class MushRoomPlayAnim extends BaseSvgaAnim {

    private MushRoomPlayNotify notify;

    public MushRoomPlayAnim( MushRoomPlayNotify notify) {
        this.notify = notify;
    }

    @Override
    public String getEffectUrl() {
        return (null != notify) ? (TextUtils.isEmpty(notify.svgaUrl) ? "" : notify.svgaUrl) : "";
    }

}
