/*
 * View holder for the empty receptionist section: it keeps the layout's empty view, and bind
 * changes nothing, so the layout content shows as designed.
 */
package com.melnotia.maimai.module.chatroom.roomusermanager.viewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;

public class UserManagerReceptionistEmptyHolder extends RecyclerView.ViewHolder {
    public TextView emptyView;

    public UserManagerReceptionistEmptyHolder(View itemView) {
        super(itemView);
        emptyView = itemView.findViewById(R.id.layout_empty);
    }

    public void bind(UserManagerItem item) {

    }
}
