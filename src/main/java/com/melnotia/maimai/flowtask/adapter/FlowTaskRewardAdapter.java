/*
 * Binds a FlowTaskReward into an item_flowtask_detail row, reading the display data from its
 * nested reward and choosing a task-position badge from taskPos. convertReward runs the base
 * convert and looks up each child with getViewOrNull. It then sets, in order, the position badge,
 * the image, name, amount, reward-type badge and quantity label. Every read passes item and
 * item.reward null checks. A missing reward therefore gives a null image URL, a hidden type badge
 * and a hidden quantity label.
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
import com.melnotia.maimai.flowtask.bean.FlowTaskReward;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.ui.widget.IconTextLayout;

public final class FlowTaskRewardAdapter extends PTBaseAdapter<FlowTaskReward, BaseViewHolder> {

    public FlowTaskRewardAdapter() {
        super(R.layout.item_flowtask_detail);
    }

    @Override
    public void convert(BaseViewHolder helper,FlowTaskReward item) {
        convertReward(helper,item);
    }

    protected void convertReward(@Nullable BaseViewHolder helper, @Nullable FlowTaskReward item) {
        super.convert(helper, item);
        ImageView itemGift=helper!=null?helper.getViewOrNull(R.id.iv_flowtask_item_gift):null;
        ImageView itemType=helper!=null?helper.getViewOrNull(R.id.iv_flowtask_item_type):null;
        TextView itemNum=helper!=null?helper.getViewOrNull(R.id.tv_flowtask_item_num):null;
        IconTextLayout itemMoney=helper!=null?helper.getViewOrNull(R.id.itl_flowtask_item_money):null;
        // This holds the task-position badge driven by taskPos. It is a separate view from
        // itemType, which shows the reward type.
        ImageView itautTask=helper!=null?helper.getViewOrNull(R.id.tv_flowtask_item_type):null;
        // A boxed Integer lets a null item map to null. Each comparison below checks for null
        // first, because unboxing null in == would throw NullPointerException.
        Integer taskPos=item!=null?item.taskPos:null;
        // taskPos 1, 2 and 3 pick ic_flowtask_task1 to ic_flowtask_task3. Null, 0, negatives and
        // values above 3 hide the badge; for example, taskPos 4 is hidden. Every branch sets
        // visibility, so recycled rows are reset.
        if(taskPos!=null&&taskPos==1){
            if(itautTask!=null){
                itautTask.setVisibility(View.VISIBLE);
            }
            if(itautTask!=null){
                itautTask.setImageResource(R.mipmap.ic_flowtask_task1);
            }
        }else if(taskPos!=null&&taskPos==2){
            if(itautTask!=null){
                itautTask.setVisibility(View.VISIBLE);
            }
            if(itautTask!=null){
                itautTask.setImageResource(R.mipmap.ic_flowtask_task2);
            }
        }else if(taskPos!=null&&taskPos==3){
            if(itautTask!=null){
                itautTask.setVisibility(View.VISIBLE);
            }
            if(itautTask!=null){
                itautTask.setImageResource(R.mipmap.ic_flowtask_task3);
            }
        }else{
            if(itautTask!=null){
                itautTask.setVisibility(View.GONE);
            }
        }
        // The URL is null when either item or item.reward is missing.
        GlideUtils.loadImage(mContext,itemGift,item!=null&&item.reward!=null? item.reward.img:null, R.drawable.ic_gift_default);
        if(helper!=null){
            helper.setText(R.id.tv_flowtask_item_name,String.valueOf(item!=null&&item.reward!=null?item.reward.rewardName:null));
        }
        if(itemMoney!=null){
            itemMoney.setText(String.valueOf(item!=null&&item.reward!=null?item.reward.amount:null));
        }
        // rewardType is null when item or reward is missing, and the chain below then falls
        // through to the hiding branch.
        Integer rewardType=item!=null&&item.reward!=null?item.reward.rewardType:null;
        // Values 4, 1, 2 and 10 each show the badge with a fixed drawable; the order of the tests
        // does not change the outcome. Any other value, including null, hides it.
        if(item!=null){
            if(rewardType!=null&&rewardType==4){
                if(itemType!=null) {
                    itemType.setVisibility(View.VISIBLE);
                }
                if(itemType!=null) {
                    itemType.setImageResource(R.drawable.ic_item_type_horse);
                }}else if(rewardType!=null&&rewardType==1){
                if(itemType!=null) {
                    itemType.setVisibility(View.VISIBLE);
                }
                if(itemType!=null) {
                    itemType.setImageResource(R.drawable.ic_item_type_gift);
                }}else if(rewardType!=null&&rewardType==2){
                if(itemType!=null) {
                    itemType.setVisibility(View.VISIBLE);
                }
                if(itemType!=null) {
                    itemType.setImageResource(R.drawable.ic_item_type_headware);
                }
            }
            else if(rewardType!=null&&rewardType==10){
                if(itemType!=null) {
                    itemType.setVisibility(View.VISIBLE);
                }
                if(itemType!=null) {
                    itemType.setImageResource(R.drawable.ic_item_type_bubble);
                }
            }else{
                if(itemType!=null) {
                    itemType.setVisibility(View.GONE);
                }
            }
        }
        // num is read from the nested reward, and a missing item or reward counts as 0, which
        // hides the label.
        int num=item!=null&&item.reward!=null?item.reward.num:0;
        if(num>0){
            if(itemNum!=null) {
                itemNum.setVisibility(View.VISIBLE);
            }
            String unit=item!=null&&item.reward!=null?item.reward.unit:null;
            // For example, num 2 with unit "" gives "x 2", and with unit "box" gives "2 box". A
            // null unit is treated like "".
            if(TextUtils.isEmpty(unit)){
                if(itemNum!=null) {
                    itemNum.setText("x " + (item != null&&item.reward!=null ? item.reward.num : null));
                }
            }else{
                if(itemNum!=null) {
                    itemNum.setText((item != null&&item.reward!=null ? item.reward.num : null) + " " + (item != null&&item.reward!=null ? item.reward.unit : null));
                }
            }
        }else {
            if(itemNum!=null) {
                itemNum.setVisibility(View.GONE);
            }
        }
    }
}
