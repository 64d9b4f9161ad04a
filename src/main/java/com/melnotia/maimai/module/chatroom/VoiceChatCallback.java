package com.melnotia.maimai.module.chatroom;

import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.net.model.jce.TSubRsp;

import java.util.List;

/**
 * Callback interface for the call.
 */
public interface VoiceChatCallback {
    /**
     * Room is left.
     */
    void onRoomLeft();

    /**
     * Room is entered.
     */
    void onRoomEntered();

    /**
     * On mic state changed
     */
    void onMicStateChanged();

    /**
     * Seats should be refreshed
     */
    void onSeatsRefreshed();

    /**
     * Users of the seat changed
     */
    void onSeatUsersUpdated(List<RoomUserInfo> seatUsers);

    /**
     * Sub room updated
     */
    void onSubRoomUpdated(TSubRsp subRsp);

    /**
     * When user state changed
     */
    void onVoiceStateChanged(int state);

    /**
     * Receives lKickUid as a long. Like every method here it has no default body, so adding or
     * changing it breaks each implementer.
     */
    void onUserKicked(long lKickUid);

}
