package com.melnotia.maimai.module.gifs.widget;

import android.text.TextUtils;

import com.melnotia.maimai.module.gift.GiftManager;
import com.melnotia.maimai.net.model.Gift;
import com.melnotia.maimai.net.model.jce.MultiGiftNotify;

/**
 * The full-screen effect of a sent gift: the SVGA of the notify's gift. A gift not known yet, or
 * one without an effect, plays nothing and ends at once.
 */
public class MultiGiftBigAnim extends BaseSvgaAnim {

    private final MultiGiftNotify notify;

    public MultiGiftBigAnim(MultiGiftNotify notify) {
        this.notify = notify;
    }

    @Override
    public String getEffectUrl() {
        if (notify == null) {
            return "";
        }
        Gift gift = GiftManager.getGiftById(notify.iGiftId);
        if (gift == null || TextUtils.isEmpty(gift.getTUrl())) {
            return "";
        }
        return gift.getTUrl();
    }
}
