/*
 * Binds one day of the sign-in list. Each day gets a numbered order image and a status overlay,
 * plus two nested RecyclerViews showing the day's rewards as images and as name/count text. Each
 * nested list gets a fresh adapter on every bind. The reward-image list also receives a one-time
 * divider decoration that draws between its items.
 */
package com.melnotia.maimai.module.task.adapter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dallevex.keke.R;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.common.util.ResUtils;
import com.melnotia.maimai.net.model.room.Reward;
import com.melnotia.maimai.net.model.task.TaskDailyItem;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.utils.TextFormatUtils;

public class SignTaskAdapter extends PTBaseAdapter<TaskDailyItem, BaseViewHolder> {

    /**
     * One drawable is shared by every decoration this adapter creates. onDraw resets its bounds
     * before each draw.
     */
    Drawable dividerDrawable;

    public SignTaskAdapter() {
        super(R.layout.item_signtask);
        dividerDrawable = ResUtils.getDrawable(R.drawable.ic_signtask_divider);
        // These initial bounds hold only until the first draw, because onDraw replaces them with
        // the parent's width and the drawable's intrinsic height.
        dividerDrawable.setBounds(0, 0, ResUtils.dp(47.5f), ResUtils.dp(1));
    }

    private int position = 0;

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    protected void convert(BaseViewHolder helper, TaskDailyItem item) {
        bindSignTaskItem(helper, item);
    }

    protected void bindSignTaskItem(BaseViewHolder baseViewHolder, TaskDailyItem item) {
        ImageView taskDailyOrder = baseViewHolder.getView(R.id.task_daily_order);
        ImageView taskDailyGet = baseViewHolder.getView(R.id.task_daily_get);
        View cover = baseViewHolder.getView(R.id.task_daily_cover);
        // The resource name comes from the 1-based adapter position, so position 0 loads
        // "task_daily1".
        taskDailyOrder.setImageBitmap(ResUtils.getBitmap("task_daily" + (baseViewHolder.getAdapterPosition() + 1)));
        // Status 1 shows a 40% dark cover plus the task_daily_get image. Status 4 shows a 50%
        // white cover without that image. Any other status hides both.
        if (item.userStatus == 1) {
            cover.setVisibility(View.VISIBLE);
            cover.setBackgroundColor(ResUtils.getColor(R.color.black_transparent_40));
            taskDailyGet.setVisibility(View.VISIBLE);
        } else if (item.userStatus == 4) {
            cover.setVisibility(View.VISIBLE);
            cover.setBackgroundColor(ResUtils.getColor(R.color.white_transparent_50));
            taskDailyGet.setVisibility(View.INVISIBLE);
        } else {
            cover.setVisibility(View.INVISIBLE);
            taskDailyGet.setVisibility(View.INVISIBLE);
        }

        RecyclerView rcvImg = baseViewHolder.getView(R.id.rcv_reward_img);
        // The count check adds the decoration only once per view. Without it, each rebind of a
        // recycled holder would stack another divider.
        if (rcvImg.getItemDecorationCount() == 0) rcvImg.addItemDecoration(new RecyclerView.ItemDecoration() {

            private final Rect bounds = new Rect();

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);

                c.save();
                final int left;
                final int right;

                // When the parent clips to padding, dividers span and are clipped to the padded
                // area; otherwise they span the full width.
                if (parent.getClipToPadding()) {
                    left = parent.getPaddingLeft();
                    right = parent.getWidth() - parent.getPaddingRight();
                    c.clipRect(left, parent.getPaddingTop(), right,
                            parent.getHeight() - parent.getPaddingBottom());
                } else {
                    left = 0;
                    right = parent.getWidth();
                }
                final int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    // The first visible child gets no divider, so dividers sit only between items.
                    // This uses the child index, not the adapter position.
                    if (i == 0) continue;


                    final View child = parent.getChildAt(i);
                    parent.getDecoratedBoundsWithMargins(child, bounds);
                    // The divider is drawn at the top of each child's decorated bounds, filling
                    // the gap that getItemOffsets reserves above that child.
                    final int bottom = bounds.top;
                    final int top = bottom;
                    dividerDrawable.setBounds(left, top, right, top + dividerDrawable.getIntrinsicHeight());
                    dividerDrawable.draw(c);
                }
                c.restore();
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                int position = parent.getChildAdapterPosition(view);

                // Adapter position 0 gets no top gap, matching the skipped first divider in
                // onDraw.
                if (position == 0) return;

                if (dividerDrawable == null) {
                    outRect.set(0, 0, 0, 0);
                } else {
                    outRect.set(0, dividerDrawable.getIntrinsicHeight(), 0, 0);
                }
            }
        });
        // A new adapter is built and bound on each bind, replacing whatever adapter the recycled
        // view held.
        PTBaseAdapter<Reward, BaseViewHolder> rewardImageListAdapter = new PTBaseAdapter<Reward, BaseViewHolder>(R.layout.item_signtask_reward_img) {
            @Override
            protected void convert(BaseViewHolder helper, Reward item) {
                bindRewardImg(helper, item);
            }

            protected void bindRewardImg(BaseViewHolder baseViewHolder, Reward item) {
                super.convert(baseViewHolder, item);
                ImageView img = baseViewHolder.getView(R.id.iv_reward_img);
                GlideUtils.loadView(mContext, img, item.img);
            }
        };
        rewardImageListAdapter.bindToRecyclerView(rcvImg);
        rewardImageListAdapter.setNewInstance(item.rewardList);

        RecyclerView rcvList = baseViewHolder.getView(R.id.rcv_reward_list);
        PTBaseAdapter<Reward, BaseViewHolder> rewardNameListAdapter = new PTBaseAdapter<Reward, BaseViewHolder>(R.layout.item_signtask_reward_name) {
            @Override
            protected void convert(BaseViewHolder helper, Reward item) {
                bindRewardName(helper, item);
            }

            protected void bindRewardName(BaseViewHolder baseViewHolder, Reward item) {
                super.convert(baseViewHolder, item);
                // Every name after the first is prefixed with "+", and each name is truncated to 6
                // units by TextFormatUtils. For example, rewards A×1 and B×2 show "A x1" and "+B
                // x2".
                baseViewHolder.setText(R.id.tv_reward_name, (baseViewHolder.getAdapterPosition() == 0 ? "" : "+") + TextFormatUtils.truncateText(item.rewardName, 6) + " x" + item.num);
            }
        };
        rewardNameListAdapter.bindToRecyclerView(rcvList);
        rewardNameListAdapter.setNewInstance(item.rewardList);
    }
}
