/*
 * View holder for the receptionist section header, whose tip shows a count of ids from
 * RoomUserManager.roomInfo against UserManagerItem.maxAdminNum.
 */
package com.melnotia.maimai.module.chatroom.roomusermanager.viewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.module.chatroom.roomusermanager.data.RoomUserManager;
import com.melnotia.maimai.utils.roomManager.RoomUtils;

import java.util.List;

public class UserManagerReceptionistHeaderHolder extends RecyclerView.ViewHolder {

    public TextView label;
    public TextView tipText;
    public View addButton;

    public UserManagerReceptionistHeaderHolder(View itemView) {
        super(itemView);
        tipText = itemView.findViewById(R.id.tx_receptionist_tip);
        addButton = itemView.findViewById(R.id.btn_add_reception);
    }

    public void bind(UserManagerItem item, int roomType) {
        if(item == null) {
            return;
        }
        String tipStr;
        // Room type 0 counts speaker uids and any other type counts cohost uids. A null list
        // counts as 0. For example, 2 uids give room_receptionist_proportion formatted with 2 and
        // maxAdminNum. A null item returns before this point and keeps the previous tip.
        if(roomType == 0) {
            List<Long> uids = RoomUtils.getSpeakerUids(RoomUserManager.roomInfo);
            tipStr = ResourceUtils.getString(R.string.room_receptionist_proportion, uids != null ? uids.size() : 0, UserManagerItem.maxAdminNum);
        }else {
            List<Long> uids = RoomUtils.getCohostUids(RoomUserManager.roomInfo);
            tipStr = ResourceUtils.getString(R.string.room_receptionist_proportion, uids != null ? uids.size() : 0, UserManagerItem.maxAdminNum);
        }
        tipText.setText(tipStr);
    }
}
