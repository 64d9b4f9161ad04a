/*
 * Binds a Reward into an item_flowtask_detail row. The row shows an image loaded through Glide
 * with a default gift drawable, the name and amount as text, a type badge chosen from rewardType,
 * a quantity label, and a marker that only the first row shows. convert forwards to convertReward,
 * which runs the base convert and then fetches every child with getViewOrNull. Each view write is
 * guarded by a null check, so a layout without a given view simply skips that step.
 */
package com.melnotia.maimai.flowtask.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.flowtask.R;
import com.melnotia.maimai.net.model.room.Reward;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.ui.widget.IconTextLayout;

public final class FlowTaskDetailAdapter extends PTBaseAdapter<Reward, BaseViewHolder> {

    public FlowTaskDetailAdapter() {
        super(R.layout.item_flowtask_detail);
    }

    @Override
    public void convert(BaseViewHolder helper,Reward item) {
        convertReward(helper,item);
    }

    protected void convertReward(@Nullable BaseViewHolder helper, @Nullable Reward item) {
        super.convert(helper, item);
        // The rare marker depends on the adapter position, not on any field of the reward. Row 0
        // shows it and every other row sets it to GONE explicitly, so a recycled row does not keep
        // the marker from an earlier bind.
        Integer adapterPosition= helper!=null?helper.getAdapterPosition():null;
        ImageView itemGift=helper!=null?helper.getViewOrNull(R.id.iv_flowtask_item_gift):null;
        ImageView itemType=helper!=null?helper.getViewOrNull(R.id.iv_flowtask_item_type):null;
        TextView itemNum=helper!=null?helper.getViewOrNull(R.id.tv_flowtask_item_num):null;
        IconTextLayout itemMoney=helper!=null?helper.getViewOrNull(R.id.itl_flowtask_item_money):null;
        View itemRare=helper!=null?helper.getViewOrNull(R.id.tv_flowtask_item_rare):null;
        if(adapterPosition!=null&&adapterPosition==0){
            if(itemRare!=null){
                itemRare.setVisibility(View.VISIBLE);
            }
        }else{
            if(itemRare!=null){
                itemRare.setVisibility(View.GONE);
            }
        }
        // A null URL is passed when item is null; ic_gift_default is the placeholder argument.
        GlideUtils.loadImage(mContext,itemGift,item!=null?item.img:null, R.drawable.ic_gift_default);
        if(helper!=null){
            helper.setText(R.id.tv_flowtask_item_name,String.valueOf(item!=null?item.rewardName:null));
        }
        if(itemMoney!=null){
            itemMoney.setText(String.valueOf(item!=null?item.amount:null));
        }
        if(item!=null){
            // Each known type both shows the badge and sets its drawable. Any other value hides
            // the badge, so a recycled row does not keep an older icon.
            switch(item.rewardType){
            // 奖励类型：1:实物, 2:以玄部件, 4:坐骑, 10:气泡
            case 1:
                if(itemType!=null) {
                    itemType.setVisibility(View.VISIBLE);
                }
                if(itemType!=null) {
                    itemType.setImageResource(R.drawable.ic_item_type_gift);
                }
                break;
            case 2:
                if(itemType!=null) {
                    itemType.setVisibility(View.VISIBLE);
                }
                if(itemType!=null) {
                    itemType.setImageResource(R.drawable.ic_item_type_headware);
                }
                break;
            case 4:
                if(itemType!=null) {
                    itemType.setVisibility(View.VISIBLE);
                }
                if(itemType!=null) {
                    itemType.setImageResource(R.drawable.ic_item_type_horse);
                }
                break;
            case 10:
                if(itemType!=null) {
                    itemType.setVisibility(View.VISIBLE);
                }
                if(itemType!=null) {
                    itemType.setImageResource(R.drawable.ic_item_type_bubble);
                }
                break;
            default:
                if(itemType!=null) {
                    itemType.setVisibility(View.GONE);
                }
            }
        }
        // A missing item counts as quantity 0 and hides the label. With num 3 and no unit the
        // label reads "x 3"; with unit "pcs" it reads "3 pcs".
        if((item!=null?item.num:0)>0){
            if(itemNum!=null) {
                itemNum.setVisibility(View.VISIBLE);
            }
            // TextUtils.isEmpty treats both null and "" as no unit, so both take the "x n" form.
            if(TextUtils.isEmpty(item!=null?item.unit:null)){
                if(itemNum!=null) {
                    itemNum.setText("x " + (item != null ? item.num : null));
                }
            }else{
                if(itemNum!=null) {
                    itemNum.setText((item != null ? item.num : null) + " " + (item != null ? item.unit : null));
                }
            }
        }else {
            if(itemNum!=null) {
                itemNum.setVisibility(View.GONE);
            }
        }
    }
}
