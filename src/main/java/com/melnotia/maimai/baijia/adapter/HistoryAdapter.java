package com.melnotia.maimai.baijia.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.bj.R;

import kotlin.Metadata;

@Metadata(k = 1, mv = {1, 4, 0}, bv = {1, 0, 3}, d1 = {"\u0000\u001c\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0010\b\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\u0002\b\u0004\u0018\u00002\u000e\u0012\u0004\u0012\u00020\u0002\u0012\u0004\u0012\u00020\u00030\u0001B\u0005¢\u0006\u0002\u0010\u0004J!\u0010\u0005\u001a\u00020\u00062\b\u0010\u0007\u001a\u0004\u0018\u00010\u00032\b\u0010\b\u001a\u0004\u0018\u00010\u0002H\u0014¢\u0006\u0002\u0010\t¨\u0006\n"}, d2 = {"Lcom/melnotia/maimai/baijia/adapter/HistoryAdapter;", "Lcom/melnotia/maimai/base/PTBaseAdapter;", "", "Lcom/chad/library/adapter/base/viewholder/BaseViewHolder;", "()V", "convert", "", "helper", "item", "(Lcom/chad/library/adapter/base/viewholder/BaseViewHolder;Ljava/lang/Integer;)V", "baijia_kitoliteRelease"})
public final class HistoryAdapter extends com.melnotia.maimai.base.PTBaseAdapter {
    
    @Override
    public void convert(BaseViewHolder helper, Object item) {
        convertItem(helper, (Integer) item);
    }
    
    protected void convertItem(com.chad.library.adapter.base.viewholder.BaseViewHolder helper,
    java.lang.Integer item) {
        super.convert(helper, item);
        ImageView firstIcon = helper != null ? (ImageView) helper.getViewOrNull(R.id.iv_history_1) : null;
        ImageView secondIcon = helper != null ? (ImageView) helper.getViewOrNull(R.id.iv_history_2) : null;
        ImageView thirdIcon = helper != null ? (ImageView) helper.getViewOrNull(R.id.iv_history_3) : null;
        if (firstIcon != null) {
            firstIcon.setImageResource(R.drawable.baijia_ic_history_lose);
        }
        if (secondIcon != null) {
            secondIcon.setImageResource(R.drawable.baijia_ic_history_lose);
        }
        if (thirdIcon != null) {
            thirdIcon.setImageResource(R.drawable.baijia_ic_history_lose);
        }
        if (item != null && item.intValue() == 1) {
            if (firstIcon != null) {
                firstIcon.setImageResource(R.drawable.baijia_ic_history_win);
            }
        } else if (item != null && item.intValue() == 2) {
            if (secondIcon != null) {
                secondIcon.setImageResource(R.drawable.baijia_ic_history_win);
            }
        } else if (item != null && item.intValue() == 3) {
            if (thirdIcon != null) {
                thirdIcon.setImageResource(R.drawable.baijia_ic_history_win);
            }
        }
    }
    
    public HistoryAdapter() {
        super(R.layout.baijia_dialog_history_item);
    }
}
