/*
 * Binds a FansGroup to an item_regiment_my_guard row: medal, avatar, name, a formatted creation
 * time and a wear button whose label and gradient depend on item.wear. Every view is fetched with
 * getViewOrNull and each write is guarded, so a layout missing an id, or a null item, skips that
 * field instead of throwing.
 */
package com.melnotia.maimai.regiment.adapter;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.regiment.R;
import com.melnotia.maimai.regiment.bean.FansGroup;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.ui.widget.FansGroupMedalView;
import com.melnotia.maimai.ui.widget.powerful.PowerTextView;
import com.melnotia.maimai.utils.DateTimeUtils;

public final class GuardAdapter extends PTBaseAdapter<FansGroup, BaseViewHolder> {

    public GuardAdapter() {
        super(R.layout.item_regiment_my_guard);
    }


    @Override
    protected void convert(BaseViewHolder helper, FansGroup item) {

        super.convert(helper, item);
        ImageView ivAvatar = helper != null ? helper.getViewOrNull(R.id.iv_avatar) : null;
        TextView tvName = helper != null ? helper.getViewOrNull(R.id.tv_name) : null;
        PowerTextView btnWear = helper != null ? helper.getViewOrNull(R.id.btn_wear) : null;
        TextView tvTime = helper != null ? helper.getViewOrNull(R.id.tv_time) : null;
        FansGroupMedalView fansMedalView = helper != null ? helper.getViewOrNull(R.id.view_fansmedal) : null;
        if (fansMedalView != null) {
            fansMedalView.setData(item != null ? item.fansGroupMedal : null);
        }
        GlideUtils.loadImage(mContext, ivAvatar, item != null ? item.avatar : null, R.drawable.ic_mine_avatar);
        if (tvName != null) tvName.setText(item != null ? item.name: null);
        // createTime is in seconds
        long orderTs = (item != null ? item.createTime : 0) * 1000;
        if (tvTime != null) tvTime.setText(String.valueOf(DateTimeUtils.formatMillisWithPattern(orderTs, DateTimeUtils.DAY_MONTH_TIME_FORMAT)));

        // Both branches set text and gradient because rows are recycled; setting only one case
        // would leave a reused button showing the previous item's state.
        if (item != null && item.wear ){
            if (btnWear != null) btnWear.setText(ResourceUtils.getString(R.string.regiment_takepff));
            // The two parsed colours are passed as the stops of the button's background gradient.
            if (btnWear != null) btnWear.setBgGradientColor(new int[]{Color.parseColor("#FFBE73"),Color.parseColor("#FF7A3A")});
        }else {
            if (btnWear != null) btnWear.setText(ResourceUtils.getString(R.string.regiment_wear));
            if (btnWear != null) btnWear.setBgGradientColor(new int[]{Color.parseColor("#A15CFC"),Color.parseColor("#ED5BF2")});
        }
    }
}
