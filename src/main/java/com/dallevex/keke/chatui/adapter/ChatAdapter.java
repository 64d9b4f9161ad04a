/*
 * Feeds chat room messages into a list, choosing a view holder by each message's type code and
 * capping how many messages it keeps. The constructor maps type codes to layouts and holder
 * classes, and getItemViewType reads the code from the MessageInfo at a position. Before the base
 * class fills a holder, binding gives the holder this adapter, so the holder can report user
 * clicks through the shared ItemActionListener. Adding messages drops the oldest entries once the
 * count is over the cap.
 */
package com.dallevex.keke.chatui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dallevex.keke.chatui.adapter.holder.ChatBaseViewHolder;
import com.dallevex.keke.chatui.adapter.holder.ChatEnterViewHolder;
import com.dallevex.keke.chatui.adapter.holder.ChatExpressionViewHolder;
import com.dallevex.keke.chatui.adapter.holder.ChatGiftViewHoler;
import com.dallevex.keke.chatui.adapter.holder.ChatImageViewHolder;
import com.dallevex.keke.chatui.adapter.holder.ChatLuckyBagViewHolder;
import com.dallevex.keke.chatui.adapter.holder.ChatNoticeViewHolder;
import com.dallevex.keke.chatui.adapter.holder.ChatPKStartViewHolder;
import com.dallevex.keke.chatui.adapter.holder.ChatSimpleViewHolder;
import com.dallevex.keke.chatui.adapter.holder.ChatSystemViewHolder;
import com.dallevex.keke.chatui.enity.MessageInfo;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;

import java.util.Collection;

import me.jessyan.autosize.AutoSize;

import tv.master.module.im.R;

public class ChatAdapter extends PTBaseAdapter<MessageInfo, ChatBaseViewHolder> {

    /**
     * The check against this cap is strict, so single adds settle at 151 items. At 150 nothing is
     * removed and the add makes 151; at 151 one item is removed and one is added.
     */
    private final static int MAX_ITEM_COUNT = 150;

    private ItemActionListener itemActionListener;

    public ChatAdapter() {
        super(null);
        // The first argument must equal the value MessageInfo.getType() returns for that kind of
        // message; this constructor registers no holder for code 6.
        registerViewHolder(1, R.layout.item_chat_simple, ChatSimpleViewHolder.class);
        registerViewHolder(2, R.layout.item_chat_system, ChatSystemViewHolder.class);
        registerViewHolder(3, R.layout.item_chat_gift, ChatGiftViewHoler.class);
        registerViewHolder(4, R.layout.item_chat_expression, ChatExpressionViewHolder.class);
        registerViewHolder(5, R.layout.item_chat_notice, ChatNoticeViewHolder.class);
        registerViewHolder(7, R.layout.item_chat_luckybag_gift, ChatLuckyBagViewHolder.class);
        registerViewHolder(8, R.layout.item_chat_image, ChatImageViewHolder.class);
        registerViewHolder(9, R.layout.item_chat_enter, ChatEnterViewHolder.class);
        registerViewHolder(10, R.layout.item_chat_pkstart, ChatPKStartViewHolder.class);
    }

    @Override
    public ChatBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reapplies AutoSize's density adaptation to the hosting Activity before inflating, so
        // item layouts use the adapted density; this is skipped when the context is not an
        // Activity.
        if (parent.getContext() instanceof Activity) {
            AutoSize.autoConvertDensityOfGlobal(((Activity) parent.getContext()));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        MessageInfo messageInfo = getItem(position);
        return messageInfo.getType();
    }

    @Override
    public void addData(MessageInfo object) {
        // Sends single adds through addMessage so the size cap also applies to them.
        addMessage(object);
    }

    @Override
    protected void convert(ChatBaseViewHolder helper, MessageInfo item) {
        bindHolder(helper, item);
    }

    protected void bindHolder(ChatBaseViewHolder holder, MessageInfo messageInfo) {
        // The holder needs the adapter before it is filled, because its click listeners read the
        // ItemActionListener from it.
        holder.setAdapter(this);
        super.convert(holder, messageInfo);
    }

    public void addMessage(MessageInfo messageInfo) {
        if (getItemCount() > MAX_ITEM_COUNT) {
            // Removing from the backing list and notifying position 0 keeps RecyclerView's
            // animations matched to the data.
            getData().remove(0);
            notifyItemRemoved(0);
        }
        super.addData(messageInfo);
    }

    @Override
    public void addData(Collection<? extends MessageInfo> newData) {
        // Over the cap, this drops as many of the oldest items as the batch holds, appends the
        // batch and refreshes everything. For example, 160 items plus 5 new ones loses items 0 to
        // 4 and stays at 160. At or below the cap the whole batch is appended with no trimming.
        if (getItemCount() > MAX_ITEM_COUNT) {
            int len = newData.size();
            for (int i = 0; i < len; i++) {
                getData().remove(0);
            }
            getData().addAll(newData);
            notifyDataSetChanged();
        } else {
            super.addData(newData);
        }
    }


    public void setItemActionListener(ItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    public ItemActionListener getItemActionListener() {
        return itemActionListener;
    }

    /**
     * Holders call this when a user view in a chat item is clicked or long-clicked, passing the
     * user that view was bound to.
     */
    public interface ItemActionListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position, RoomUserInfo userInfo);

        void onItemLongClick(BaseQuickAdapter adapter, View view, int position, RoomUserInfo userInfo);
    }
}
