/*
 * Supplies the cells for one page of the gift picker. Each cell shows the gift image and its name,
 * with the owned count appended in a highlight color when it is positive. It also shows either the
 * price with a coin icon or, when the price is zero, an activity label. The list is shown as
 * given; the selected gift id is pushed in through setSelectGid, and a cell whose gid matches it
 * gets the selected background. Cells are reused through a ViewHolder kept in each view's tag.
 */
package com.melnotia.maimai.pk;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.net.model.UserGift;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.common.utils.NumberUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class GiftGridAdapter extends BaseAdapter {

    /**
     * Held weakly so the adapter does not keep the hosting context alive; getView inflates through
     * it, so the context must still be reachable while the grid draws.
     */
    private WeakReference<Context> context;
    private List<UserGift> userGifts;

    /**
     * -1 means no gift is selected; any other value is compared with each cell's gid in getView.
     */
    private long mSelectGid = -1L;

    public GiftGridAdapter(Context context, List<UserGift> userGifts) {
        this.context = new WeakReference<>(context);
        this.userGifts = userGifts;
    }

    /**
     * Only stores the id; the caller must call notifyDataSetChanged before the cells redraw with
     * the new highlight.
     */
    public void setSelectGid(long selectGid) {
        mSelectGid = selectGid;
    }

    @Override
    public int getCount() {
        return userGifts.size();
    }

    @Override
    public UserGift getItem(int position) {
        return userGifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // First use of a cell: inflate it and cache its child views in the tag so recycled cells
        // skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context.get()).inflate(R.layout.dialog_pick_gift_item, null);
            holder = new ViewHolder();
            holder.mImgView = convertView.findViewById(R.id.gift_img);
            holder.nameTv = convertView.findViewById(R.id.gift_name_tv);
            holder.moneyTv = convertView.findViewById(R.id.gift_money_tv);
            holder.moneyIcon = convertView.findViewById(R.id.gift_money_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        UserGift userGift = getItem(position);
        int money = userGift.getGift().getMoney();
        String giftName = userGift.getGift().getGiftName();
        long gid = userGift.getGift().getGid();
        userGift.getGift().getType();
        int num = userGift.getNum();
        try {
            if (num > 0) {
                // Example: for the name "Rose" and num 3 the text is "Rose x" plus the formatted
                // count; the span starts at index 4, just past the name, so only the " x…" suffix
                // is colored.
                SpannableStringBuilder ssb = new SpannableStringBuilder(giftName + " x" + NumberUtils.format(num));
                ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#FF8725"));//设置颜色
                ssb.setSpan(fcs, giftName.length(), ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体颜色
                holder.nameTv.setText(ssb);
            } else {
                holder.nameTv.setText(giftName);
            }
            GlideUtils.loadImage(convertView.getContext(), holder.mImgView, userGift.getGift().getGUrl(), R.drawable.ic_gift_default);
            // A price of zero shows the activity label and hides the coin icon. Both branches set
            // text, color and icon visibility, so a recycled cell carries nothing over from its
            // previous gift.
            if (money == 0) {
                holder.moneyTv.setText(ResourceUtils.getString(R.string.activity));
                holder.moneyTv.setTextColor(ResourceUtils.getColor(R.color.color_f5a623));
                holder.moneyIcon.setVisibility(View.GONE);
            } else {
                holder.moneyTv.setText(NumberUtils.format(money));
                holder.moneyTv.setTextColor(ResourceUtils.getColor(R.color.white_transparent_40));
                holder.moneyIcon.setVisibility(View.VISIBLE);
            }

            // Both branches set a background; without the else, a reused cell could keep a
            // highlight from the gift it showed before.
            if (mSelectGid != -1 && gid == mSelectGid) {
                //这里是选中高色
                convertView.setBackgroundResource(R.drawable.bg_item_gift_layout_select);
            } else {
                convertView.setBackgroundResource(R.color.transparent);
            }
        } catch (NullPointerException e) {

        }
        return convertView;
    }

    class ViewHolder {
        public ImageView mImgView;
        public TextView nameTv;
        public TextView moneyTv;
        public ImageView moneyIcon;
    }
}
