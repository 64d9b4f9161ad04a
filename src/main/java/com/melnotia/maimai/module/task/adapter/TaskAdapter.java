/*
 * Binds one row of the task list. The row shows the title with progress, up to four award icons
 * with counts, the award name and task icon, and an action button whose look and label depend on
 * userStatus. Every view is reset on each bind, so a recycled row never keeps the previous task's
 * rewards or button style.
 */
package com.melnotia.maimai.module.task.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseApplication;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.common.util.ResUtils;
import com.melnotia.maimai.net.model.task.TaskAward;
import com.melnotia.maimai.net.model.task.TaskItem;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.ui.widget.powerful.PowerTextView;

import java.util.ArrayList;
import java.util.List;

public class TaskAdapter extends PTBaseAdapter<TaskItem, BaseViewHolder> {
    /**
     * These lists are cleared and refilled with the current holder's views on every bind. They are
     * valid only within a single bindTaskItem call.
     */
    List<View> rewardImageViews = new ArrayList<>();
    List<View> rewardCountViews = new ArrayList<>();

    public TaskAdapter() {
        super(R.layout.task_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, TaskItem item) {
        bindTaskItem(helper, item);
    }

    protected void bindTaskItem(BaseViewHolder baseViewHolder, TaskItem item) {
        // Content "Share room" with progress 1 and totalProgress 3 shows "Share room (1/3)".
        baseViewHolder.setText(R.id.task_title, item.content + " (" + item.progress + "/" + item.totalProgress + ")");
        rewardImageViews.clear();
        rewardImageViews.add(baseViewHolder.getView(R.id.task_reward));
        rewardImageViews.add(baseViewHolder.getView(R.id.task_reward1));
        rewardImageViews.add(baseViewHolder.getView(R.id.task_reward2));
        rewardImageViews.add(baseViewHolder.getView(R.id.task_reward3));
        rewardCountViews.clear();
        rewardCountViews.add(baseViewHolder.getView(R.id.task_reward_count));
        rewardCountViews.add(baseViewHolder.getView(R.id.task_reward_count1));
        rewardCountViews.add(baseViewHolder.getView(R.id.task_reward_count2));
        rewardCountViews.add(baseViewHolder.getView(R.id.task_reward_count3));
        // All four slots are hidden first, so a task with fewer awards leaves no stale slots from
        // a recycled row.
        for (int i = 0; i < 4; i++) {
            rewardImageViews.get(i).setVisibility(View.GONE);
            rewardCountViews.get(i).setVisibility(View.GONE);
        }
        if (item.awards != null) {
            int i = 0;
            for (TaskAward award : item.awards) {
                // The index grows for every award, but only the first four are shown; the rest are
                // skipped.
                int index = i++;
                if (index < 4) {
                    ImageView imageView = (ImageView) rewardImageViews.get(index);
                    TextView countView = (TextView) rewardCountViews.get(index);
                    imageView.setVisibility(View.VISIBLE);
                    countView.setVisibility(View.VISIBLE);
                    GlideUtils.loadView(getContext(), imageView, award.smallUrl);
                    countView.setText("x" + award.awardNum);
                }
            }
        }
        if (item.award != null) {
            baseViewHolder.setText(R.id.task_reward_name, item.award.name);
        } else {
            // The name is cleared when award is null, so recycled rows do not keep an old name.
            baseViewHolder.setText(R.id.task_reward_name, "");
        }
        ImageView imgview = baseViewHolder.getView(R.id.task_image);
        GlideUtils.loadView(getContext(), imgview, item.icon);
        PowerTextView btnTask = baseViewHolder.getView(R.id.task_go);
        // Status 1 gives a grey filled "got" button, and status 2 a filled "get" button. Any other
        // status gives a transparent button with a 2dp border and "go" text. Each branch sets
        // every style property so no earlier style carries over.
        if (item.userStatus == 1) {
            btnTask.setBgColor(android.graphics.Color.parseColor("#FFD7D7D7"));
            btnTask.setBorderWidth(ResUtils.dp(mContext,0));
            btnTask.setBorderColor(android.graphics.Color.parseColor("#0004dec8"));
            btnTask.setRoundRadius(ResUtils.dp(mContext,14));
            btnTask.setTextColor(android.graphics.Color.WHITE);
            btnTask.setText(BaseApplication.getStringRes(R.string.tasks_got));
        }else if(item.userStatus == 2){
            btnTask.setBgColor(android.graphics.Color.parseColor("#ff04dec8"));
            btnTask.setBorderWidth(ResUtils.dp(mContext,0));
            btnTask.setBorderColor(android.graphics.Color.parseColor("#0004dec8"));
            btnTask.setRoundRadius(ResUtils.dp(mContext,14));
            btnTask.setTextColor(android.graphics.Color.WHITE);
            btnTask.setText(BaseApplication.getStringRes(R.string.tasks_get));
        } else {
            btnTask.setBgColor(android.graphics.Color.parseColor("#0036BCFF"));
            btnTask.setRoundRadius(ResUtils.dp(mContext,14));
            // The text color is given as a packed ARGB int rather than parsed from a string.
            btnTask.setTextColor(-16458040);
            btnTask.setBorderColor(android.graphics.Color.parseColor("#ff04dec8"));
            btnTask.setBorderWidth(ResUtils.dp(mContext,2));
            btnTask.setText(BaseApplication.getStringRes(R.string.tasks_go));
        }
    }
}
