/*
 * Binds one gift cell: the image, the name with an optional count suffix, the price or an activity
 * label, a small corner tag icon, and a highlighted, pulsing look for the selected gift. The
 * selection is a gift id set through setSelectedGiftId; it only shows once the caller triggers a
 * rebind, as GiftFragment does right after setting it.
 */
package com.melnotia.maimai.module.gifs;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dallevex.keke.R;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.net.model.UserGift;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.utils.TextFormatUtils;
import com.melnotia.maimai.utils.ViewAnimationUtils;

public class GiftGridAdapter extends PTBaseAdapter {

    /**
     * -1 means no gift is selected; it is compared against each item's gid while binding.
     */
    private long selectedGiftId = -1L;

    public GiftGridAdapter() {
        super(R.layout.dialog_gift_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        UserGift gift = (UserGift) item;
        bindGiftItem(helper, gift);
    }

    public void setSelectedGiftId(long giftId){
        this.selectedGiftId = giftId;
    }

    public long getSelectedGiftId(){
        return selectedGiftId;
    }

    protected void bindGiftItem(BaseViewHolder helper, UserGift gift){
        // Most fields come from the item at the holder's adapter position, while the tag icon
        // below is read from the passed gift.
        UserGift data = (UserGift) getItem(helper.getAdapterPosition());
        if (null != data && data.getGift() != null) {
            int giftPrice = data.getGift().getMoney();
            String giftName = data.getGift().getGiftName();
            long giftId = data.getGift().getGid();
            int type = data.getGift().getType();
            int num = data.getNum();
            ImageView img = helper.getView(com.melnotia.kitolite.R.id.gift_img);
            TextView giftName_TV = helper.getView(R.id.gift_name_tv);
            TextView price_TV = helper.getView(R.id.gift_money_tv);
            View priceIcon = helper.getView(R.id.gift_money_icon);

            ImageView imgTag = helper.getView(R.id.gift_img_tag);
            try {
                if (num>0){
                    // The name is cut to 9 characters with an ellipsis, then " x" and the grouped
                    // count are appended; the span colors from the last 'x' to the end, so only
                    // the count suffix is tinted.
                    String nameText = TextFormatUtils.truncateTextWithEllipsis(giftName, 9) + " x" + TextFormatUtils.formatGroupedNumber(num);
                    int xIndex = nameText.lastIndexOf("x");
                    SpannableStringBuilder numSpan = new SpannableStringBuilder(nameText);
                    if (xIndex >= 0){
                        numSpan.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.app_fg_status)), xIndex, numSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    giftName_TV.setText(numSpan);
                }else {
                    giftName_TV.setText(giftName);
                }
                imgTag.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imgTag.getLayoutParams();
                // Views are recycled, so the layout's original end margin is saved in the tag on
                // first bind and restored for ordinary gifts after type 2 or a selected type 3 has
                // changed it.
                if (imgTag.getTag(R.id.gift_img_tag) == null) imgTag.setTag(R.id.gift_img_tag, layoutParams.getMarginEnd());

                // Type 2 always shows the tag: the built-in week-star drawable when the icon URL
                // is empty, otherwise the loaded icon, offset 15 dp from the end.
                if (type == 2){
                    /** 设置周星头标 */
                    imgTag.setVisibility(View.VISIBLE);
                    if (null != gift.getGift() && TextUtils.isEmpty(gift.getGift().getIcon())){
                        imgTag.setImageResource(R.drawable.ic_week_star);
                    }else {
                        GlideUtils.loadImage(mContext,imgTag,gift.getGift().getIcon());
                    }
                    /**设置迷你图标的偏移量*/
                    layoutParams.setMarginEnd(ResourceUtils.dpToPx(mContext,15f));
                }else
                {
                    layoutParams.setMarginEnd((Integer) imgTag.getTag(R.id.gift_img_tag));
                    if (null != gift.getGift() && !TextUtils.isEmpty(gift.getGift().getIcon())){
                        imgTag.setVisibility(View.VISIBLE);
                        GlideUtils.loadImage(mContext,imgTag,gift.getGift().getIcon());
                    }else imgTag.setVisibility(View.GONE);
                }

                //加载图片
                GlideUtils.loadImage(mContext, img, data.getGift().getGUrl(),R.drawable.ic_gift_default);

                // A price of 0 is shown as the activity label in its own color, with the coin icon
                // hidden.
                if(giftPrice == 0){
                    price_TV.setText(ResourceUtils.getString(R.string.activity));
                    price_TV.setTextColor(ResourceUtils.getColor(R.color.color_f5a623));
                    priceIcon.setVisibility(View.GONE);
                }else{
                    price_TV.setText(TextFormatUtils.formatGroupedNumber(giftPrice));
                    price_TV.setTextColor(ResourceUtils.getColor(R.color.white_transparent_40));
                    priceIcon.setVisibility(View.VISIBLE);
                }
                // The selected cell gets the highlight background and a pulsing scale of its image
                // to 1.2×; a selected type 3 also shows the question tag at a 2 dp offset,
                // overriding the tag set above. Unselected cells clear the animation so a recycled
                // view stops pulsing.
                if(selectedGiftId != -1L && giftId == selectedGiftId){
                    helper.itemView.setBackgroundResource(R.drawable.bg_item_gift_layout_select);
                    if (type == 3){
                        imgTag.setVisibility(View.VISIBLE);
                        imgTag.setImageResource(R.drawable.ic_gift_question);
                        layoutParams.setMarginEnd(ResourceUtils.dpToPx(mContext,2f));
                    }
                    ViewAnimationUtils.pulseScale(img,1.20f,2147483646L,500L);
                }else {
                    helper.itemView.setBackgroundResource(R.color.transparent);
                    img.clearAnimation();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
