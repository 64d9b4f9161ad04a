package com.melnotia.maimai.module.chatroom.roomusermanager.viewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

public class UserManagerTipHolder extends RecyclerView.ViewHolder  {

    public TextView tipView;

    public UserManagerTipHolder(View itemView) {
        super(itemView);
        tipView = itemView.findViewById(R.id.text_tip);
    }

    /**
     * Position 0 gets the all-room permission text, with the all-room range text in front only
     * while the room is locked. Every other position gets the sub-room range text plus the same
     * permission text. item is not read.
     */
    public void bind(UserManagerItem item, int position) {
        if (position == 0) {
            if (RoomManagerUtils.isRoomLocked()) {
                tipView.setText(ResourceUtils.getString(R.string.room_range_allroom)+"\n"+ResourceUtils.getString(R.string.room_permision_allroom));
            } else {
                tipView.setText(ResourceUtils.getString(R.string.room_permision_allroom));
            }
        } else {
            tipView.setText(ResourceUtils.getString(R.string.room_range_subroom)+"\n"+ResourceUtils.getString(R.string.room_permision_allroom));
        }
    }
}
