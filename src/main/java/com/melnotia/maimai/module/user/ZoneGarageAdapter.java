package com.melnotia.maimai.module.user;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dallevex.keke.R;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.net.model.jce.ZoneGarageCar;
import com.melnotia.maimai.ui.glide.GlideUtils;

import java.util.concurrent.TimeUnit;

import kotlin.Metadata;

@Metadata(
        mv = {1, 4, 0},
        bv = {1, 0, 3},
        k = 1,
        d1 = {"\u0000\u001c\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\u0002\b\u0003\u0018\u00002\u000e\u0012\u0004\u0012\u00020\u0002\u0012\u0004\u0012\u00020\u00030\u0001B\u0005¢\u0006\u0002\u0010\u0004J\u001c\u0010\u0005\u001a\u00020\u00062\b\u0010\u0007\u001a\u0004\u0018\u00010\u00032\b\u0010\b\u001a\u0004\u0018\u00010\u0002H\u0014¨\u0006\t"},
        d2 = {"Lcom/melnotia/maimai/module/user/ZoneGarageAdapter;", "Lcom/melnotia/maimai/base/PTBaseAdapter;", "Lcom/melnotia/maimai/net/model/jce/ZoneGarageCar;", "Lcom/chad/library/adapter/base/viewholder/BaseViewHolder;", "()V", "convert", "", "helper", "item", "app_kitoliteRelease"}
)
public final class ZoneGarageAdapter extends PTBaseAdapter<ZoneGarageCar, BaseViewHolder> {

    @Override
    protected void convert(BaseViewHolder helper, ZoneGarageCar item) {
        long deadline;
        super.convert(helper, item);
        ImageView ivHorse = helper != null ? helper.getViewOrNull(R.id.iv_horse) : null;
        TextView tvHorseName = helper != null ? helper.getViewOrNull(R.id.tv_horse_name) : null;
        deadline = item != null ? item.deadline : 0;
        long remaining = deadline - System.currentTimeMillis();
        long dayLeft = remaining > 0 ? (remaining + TimeUnit.DAYS.toMillis(1) - 1) / TimeUnit.DAYS.toMillis(1) : 0;
        if (dayLeft > 0){
            if (tvHorseName != null){
                tvHorseName.setText(ResourceUtils.getString(R.string.zone_garage_day_left,String.valueOf(dayLeft)));
            }
            if (tvHorseName != null) {
                tvHorseName.setTextColor(Color.parseColor("#FCBB3D"));
            }
        }else {
            if (tvHorseName != null) {
                tvHorseName.setText(ResourceUtils.getString(R.string.zone_garage_day_expired));
            }
            if (tvHorseName != null) {
                tvHorseName.setTextColor(Color.parseColor("#C1C2C8"));
            }
        }

        GlideUtils.loadImage(mContext,ivHorse,item != null ? item.img : null, R.drawable.ic_gift_default);
    }

    public ZoneGarageAdapter() {
        super(R.layout.fragment_zone_garage_item);
    }
}
