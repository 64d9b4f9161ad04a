/*
 * Callback pair receiving either the whole seat-user list or one seat user.
 */
package com.melnotia.maimai.module.gifs;

import com.melnotia.maimai.net.model.RoomSeatUserInfo;

import java.util.List;

public interface SeatUserListener {
    void onSeatUsersUpdated(List<RoomSeatUserInfo> users);
    void onSeatUserUpdated(RoomSeatUserInfo user);
}
