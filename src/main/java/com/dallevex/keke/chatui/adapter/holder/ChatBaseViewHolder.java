/*
 * Base class for chat item holders. It takes a MessageInfo and calls the subclass's bind only when
 * the payload's runtime class equals the type argument the subclass declares. It also keeps the
 * ChatAdapter passed to setAdapter. bindClickListeners uses that adapter to report clicks and long
 * clicks on a view, together with the user bound to that view.
 */
package com.dallevex.keke.chatui.adapter.holder;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dallevex.keke.chatui.adapter.ChatAdapter;
import com.dallevex.keke.chatui.enity.MessageInfo;
import com.melnotia.maimai.base.PTViewHolder;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;

import java.lang.reflect.ParameterizedType;

public abstract class ChatBaseViewHolder<T> extends PTViewHolder<MessageInfo> {

    private ChatAdapter adapter;

    public ChatBaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(int type, T data);

    @Override
    public final void fillItem(MessageInfo data) {
        // Reads T from the direct superclass's generic signature, so a subclass must extend
        // ChatBaseViewHolder<Concrete> directly for the ParameterizedType cast to hold. The class
        // match is exact, so a payload whose class is a subclass of T is not bound.
        Class<T> clazz = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        if (clazz != null && data.getData() != null && clazz == data.getData().getClass()) {
            bind(data.getType(), (T) data.getData());
        }
    }

    public void setAdapter(BaseQuickAdapter adapter) {
        // Only a ChatAdapter is stored; any other adapter leaves the previous reference unchanged.
        if (adapter instanceof ChatAdapter) {
            this.adapter = (ChatAdapter) adapter;
        }
    }

    protected void bindClickListeners(final View target, final RoomUserInfo userInfo) {
        if (target == null) {
            return;
        }

        if (!target.isClickable()) {
            target.setClickable(true);
        }
        target.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    adapter.getItemActionListener().onItemClick(adapter, target, getAdapterPosition(), userInfo);
                }
            }
        });
        target.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (adapter != null) {
                    adapter.getItemActionListener().onItemLongClick(adapter, target, getAdapterPosition(), userInfo);
                    // Returning true consumes the long press, so a click does not fire after it.
                    return true;
                }
                // With no adapter set, the long press is left unhandled.
                return false;
            }
        });
    }
}
