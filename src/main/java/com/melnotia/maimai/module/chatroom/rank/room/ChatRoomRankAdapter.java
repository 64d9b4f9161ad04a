/*
 * Binds room ranking rows, each showing an avatar, nick and compact gift count, into one card-like
 * list. The row at adapter position 1 also shows a header whose images, text and color depend on
 * listType and tabType. Every row is shaped by its position so the rows join into one rounded
 * block. The header color is kept in a field and reused for every row's gift text.
 */
package com.melnotia.maimai.module.chatroom.rank.room;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dallevex.keke.R;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.net.http.UserRoomRankVo;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.ui.widget.powerful.PowerLinearLayout;
import com.melnotia.maimai.utils.TextFormatUtils;

import java.util.List;

public class ChatRoomRankAdapter extends PTBaseAdapter<UserRoomRankVo, BaseViewHolder> {
    /**
     * textColor starts as color_ff82db and is replaced only when position 1 is bound. Rows bound
     * before that use the default, and later rows reuse the last header color.
     */
    private int listType,padding,textColor = ResourceUtils.getColor(R.color.color_ff82db);
    /**
     * Read only when listType is 1, to choose room_today_list or room_all_list as header text; a
     * change shows only after position 1 is bound again.
     */
    public int tabType;

    public ChatRoomRankAdapter(List<UserRoomRankVo> list, int listType) {
        super(R.layout.item_roomrank_fragment,list);
        this.listType = listType;
    }

    @Override
    protected void convert(BaseViewHolder helper, UserRoomRankVo item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, UserRoomRankVo item) {
        int position = helper.getAdapterPosition();
        Context context = helper.itemView.getContext();
        if (context == null)
            return;
        // 15dp is computed once from the first bound item's context, then reused for both corner
        // radius and padding.
        if (padding <= 0)
            padding = ResourceUtils.dp(context, 15.0F);
        PowerLinearLayout layout = (PowerLinearLayout) helper.itemView;
        View divider = helper.getView(R.id.divider_item_roomrank);
        View topView = helper.getView(R.id.ll_item_roomrank_top);
        ImageView lixing1 = helper.getView(R.id.iv_roomrank_lixing1);
        ImageView lixing2 = helper.getView(R.id.iv_roomrank_lixing2);
        TextView headerBottomTextView = helper.getView(R.id.iv_roomrank_header_bottom_title);

        // Only position 1 carries the header; every other row hides it, which also clears it on
        // recycled views.
        if (position == 1) {
            topView.setVisibility(View.VISIBLE);
            if (listType == 0) {
                lixing1.setImageResource(R.drawable.ic_roomrank_contribute_lixing1);
                lixing2.setImageResource(R.drawable.ic_roomrank_contribute_lixing2);
                headerBottomTextView.setText(ResourceUtils.getString(R.string.room_today_list));
                textColor = ResourceUtils.getColor(R.color.color_7da3ff);
                headerBottomTextView.setTextColor(textColor);
            } else if (listType == 1) {
                lixing1.setImageResource(R.drawable.ic_roomrank_charm_lixing1);
                lixing2.setImageResource(R.drawable.ic_roomrank_charm_lixing2);
                if (tabType == 0) {
                    headerBottomTextView.setText(ResourceUtils.getString(R.string.room_today_list));

                } else {
                    headerBottomTextView.setText(ResourceUtils.getString(R.string.room_all_list));

                }
                textColor = ResourceUtils.getColor(R.color.color_ff82db);
                headerBottomTextView.setTextColor(textColor);
            }
        } else {
            topView.setVisibility(View.GONE);
        }

        // Shape by position: position 1 rounds its top corners, the last item rounds its bottom
        // corners, and a single item that is both rounds all four. Middle rows are square with a
        // divider. Example: with getItemCount() of 4, position 1 is the top, 2 the middle, and 3
        // the bottom, with no divider.
        if (position != 1 && position != getItemCount() - 1) {
            layout.setRoundRadius(new int[]{0, 0, 0, 0});
            layout.setPadding(padding, 0, padding, 0);
            divider.setVisibility(View.VISIBLE);
        } else {
            if (position == 1 && position == getItemCount() - 1) {
                layout.setRoundRadius(new int[]{padding, padding, padding, padding});
                divider.setVisibility(View.GONE);
                layout.setPadding(padding, 0, padding, padding);
            } else if (position == 1) {
                layout.setRoundRadius(new int[]{padding, padding, 0, 0});
                divider.setVisibility(View.VISIBLE);
                layout.setPadding(padding, 0, padding, 0);
            } else {
                layout.setRoundRadius(new int[]{0, 0, padding, padding});
                divider.setVisibility(View.GONE);
                layout.setPadding(padding, 0, padding, padding);
            }
        }

        //排名
        TextView idTextView = helper.getView(R.id.tv_item_roomrank_num);
        ImageView avatarImg = helper.getView(R.id.iv_item_roomrank_avatar);
        TextView nameTextView = helper.getView(R.id.tv_item_roomrank_name);
        TextView coinTextView = helper.getView(R.id.tv_item_roomrank_coin);

        coinTextView.setTextColor(textColor);

        // The displayed rank is position + 3, so position 1 shows 4.
        idTextView.setText(position+3+"");
        GlideUtils.loadCenterCropImage(context, avatarImg, item.avatar, R.drawable.ic_mine_avatar);
        nameTextView.setText(item.nick);
        coinTextView.setText(TextFormatUtils.formatCompactCount(item.gift));

    }
}
