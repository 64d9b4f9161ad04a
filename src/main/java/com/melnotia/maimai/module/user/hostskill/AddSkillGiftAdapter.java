/*
 * Shows a user's gifts as pickable rows for a skill reward, each with the gift image, name and
 * price, and highlights the row whose gift id equals the stored selection. convert hands every row
 * to renderGift, which runs the base binding first and then looks up each child view by id. A null
 * holder, item, gift or missing child view leaves that part of the row untouched. The selection is
 * one id shared by all rows, and a row's highlight changes only when renderGift binds that row
 * again.
 */
package com.melnotia.maimai.module.user.hostskill;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dallevex.keke.R;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.net.model.Gift;
import com.melnotia.maimai.net.model.UserGift;
import com.melnotia.maimai.ui.glide.ImageLoader;
import com.melnotia.maimai.utils.NumberFormatUtils;

public final class AddSkillGiftAdapter extends PTBaseAdapter<UserGift, BaseViewHolder> {
    /**
     * Gid of the chosen gift, matched against each row's gift in renderGift; starts at 0 until
     * setSelectGiftId is called.
     */
    private long selectGiftId;

    public AddSkillGiftAdapter() {
        super(R.layout.item_skill_gift);
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, UserGift o) {
        renderGift(baseViewHolder, o);
    }

    public final long getSelectGiftId() {
        return selectGiftId;
    }

    public final void setSelectGiftId(long selectGiftId) {
        this.selectGiftId = selectGiftId;
    }

    protected void renderGift(BaseViewHolder baseViewHolder, UserGift g) {
        int money;
        String name;
        ImageView giftImage;
        TextView giftName;
        TextView giftPrice;
        View priceIcon;
        super.convert(baseViewHolder, g);
        Gift gift;
        // A missing UserGift or Gift gives money 0, so such a row takes the free-gift branch below
        // and is labelled as an activity gift.
        if (g != null && (gift = g.getGift()) != null) {
            money = gift.getMoney();
        } else {
            money = 0;
        }
        String giftUrl = null;
        Gift gift2;
        if (g != null && (gift2 = g.getGift()) != null) {
            name = gift2.getGiftName();
        } else {
            name = null;
        }
        if (baseViewHolder == null) {
            giftImage = null;
        } else {
            // This image id comes from the kitolite R class, while the other child ids come from
            // the app's own R.
            giftImage = (ImageView) baseViewHolder.getViewOrNull(com.melnotia.kitolite.R.id.gift_img);
        }
        if (baseViewHolder == null) {
            giftName = null;
        } else {
            giftName = (TextView) baseViewHolder.getViewOrNull(R.id.gift_name_tv);
        }
        if (baseViewHolder == null) {
            giftPrice = null;
        } else {
            giftPrice = (TextView) baseViewHolder.getViewOrNull(R.id.gift_money_tv);
        }
        if (baseViewHolder == null) {
            priceIcon = null;
        } else {
            priceIcon = baseViewHolder.getViewOrNull(R.id.gift_money_icon);
        }
        if (giftName != null) {
            giftName.setText(name);
        }
        Context context = this.mContext;
        if (g != null) {
            final Gift gift3 = g.getGift();
            if (gift3 != null) {
                giftUrl = gift3.getGUrl();
            }
        }
        // The URL stays null when the item or its gift is missing; ic_gift_default is passed along
        // with it.
        ImageLoader.loadImage(context, giftImage, giftUrl, R.drawable.ic_gift_default);
        // free gifts are labelled as activity gifts instead of showing a price
        if (money == 0) {
            if (giftPrice != null) {
                giftPrice.setText(ResourceUtils.getString(R.string.activity));
            }
            if (giftPrice != null) {
                giftPrice.setTextColor(ResourceUtils.getColor(R.color.color_f5a623));
            }
            if (priceIcon != null) {
                priceIcon.setVisibility(View.GONE);
            }
        } else {
            if (giftPrice != null) {
                giftPrice.setText(NumberFormatUtils.formatGroupedNumber(money));
            }
            if (giftPrice != null) {
                // Paid gifts get a fixed grey and a visible price icon, which undoes the orange
                // label and hidden icon a recycled row may carry from a free gift.
                giftPrice.setTextColor(Color.parseColor("#9C9EAA"));
            }
            if (priceIcon != null) {
                priceIcon.setVisibility(View.VISIBLE);
            }
        }
        // The background is set on every bind, because holders are reused and a row that once
        // showed the highlight would keep it otherwise.
        if (g != null) {
            final Gift gift3 = g.getGift();
            if (gift3 != null && gift3.getGid() == this.selectGiftId) {
                if (baseViewHolder != null && baseViewHolder.itemView != null) {
                    baseViewHolder.itemView.setBackgroundResource(R.drawable.bg_item_skill_gift_select);
                }
                // Returning here skips the transparent reset below, which is what keeps the
                // highlight.
                return;
            }
        }
        if (baseViewHolder != null && baseViewHolder.itemView != null) {
            baseViewHolder.itemView.setBackgroundResource(R.color.transparent);
        }
    }
}
