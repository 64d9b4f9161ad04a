/*
 * View holder for the add-receptionist row: it finds the button once, and bind labels it with the
 * add-receptionist string.
 */
package com.melnotia.maimai.module.chatroom.roomusermanager.viewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnotia.kitolite.R;
import com.melnotia.maimai.common.util.ResourceUtils;

public class UserManagerAddReceptionistHolder extends RecyclerView.ViewHolder {

    public TextView addButton;

    public UserManagerAddReceptionistHolder(View itemView) {
        super(itemView);
        // btn_add resolves through com.melnotia.kitolite.R and the label through com.dallevex.keke.R. Both
        // must exist.
        addButton = itemView.findViewById(R.id.btn_add);
    }

    /**
     * roomType is accepted but not used, so the label is the same for every room. A null item
     * returns early and leaves the text the recycled view already had.
     */
    public void bind(UserManagerItem item, int roomType) {
        if(item == null) {
            return;
        }
        addButton.setText(ResourceUtils.getString(com.dallevex.keke.R.string.room_add_receptionist));
    }
}
