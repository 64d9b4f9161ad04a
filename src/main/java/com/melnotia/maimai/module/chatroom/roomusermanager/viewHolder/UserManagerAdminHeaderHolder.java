/*
 * View holder for the admin section header, whose tip shows a count of ids from
 * RoomUserManager.roomInfo against UserManagerItem.maxSubRoomNum.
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

public class UserManagerAdminHeaderHolder extends RecyclerView.ViewHolder {
    public TextView tipText;
    public View addButton;

    public UserManagerAdminHeaderHolder(View itemView) {
        super(itemView);
        tipText = itemView.findViewById(R.id.tx_admin_tip);
        addButton = itemView.findViewById(R.id.btn_add_admin);
    }

    public void bind(UserManagerItem item, int roomType) {
        if(item == null) {
            return;
        }
        String tipStr;
        // Room type 0 counts admin uids and any other type counts guest uids. A null list counts
        // as 0. For example, 3 uids give room_admin_proportion formatted with 3 and maxSubRoomNum.
        // A null item returns before this point, leaving the previous tip.
        if(roomType == 0) {
            List<Long> uids = RoomUtils.getAdminUids(RoomUserManager.roomInfo);
            tipStr = ResourceUtils.getString(R.string.room_admin_proportion, uids != null ? uids.size() : 0, UserManagerItem.maxSubRoomNum);
        }else {
            List<Long> uids = RoomUtils.getGuestUids(RoomUserManager.roomInfo);
            tipStr = ResourceUtils.getString(R.string.room_admin_proportion, uids != null ? uids.size() : 0, UserManagerItem.maxSubRoomNum);
        }
        tipText.setText(tipStr);
    }
}
