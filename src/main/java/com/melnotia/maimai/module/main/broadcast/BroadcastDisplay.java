/*
 * Contract for a banner that shows one BroadcastItem at a time. The integer codes are compared
 * with an item's broadcast type and jump type. BroadcastHelper passes items in through
 * setBroadcastItem and hides them again, and RoomBroadcastView's reset just calls hide.
 */
package com.melnotia.maimai.module.main.broadcast;

import com.melnotia.maimai.net.http.broadcat.BroadcastItem;

public interface BroadcastDisplay {
    int BROADCAST_TYPE_1 = 1;

    int BROADCAST_TYPE_2 = 2;

    int BROADCAST_TYPE_3 = 3;

    int BROADCAST_TYPE_4 = 4;

    int BROADCAST_TYPE_5 = 5;

    int BROADCAST_TYPE_6 = 6;

    int BROADCAST_TYPE_7 = 7;

    int BROADCAST_TYPE_8 = 8;

    int BROADCAST_TYPE_14 = 14;

    int BROADCAST_TYPE_15 = 15;

    int BROADCAST_TYPE_16 = 16;

    int BROADCAST_TYPE_18 = 18;

    int BROADCAST_TYPE_19 = 19;

    int BROADCAST_TYPE_20 = 20;

    int JUMP_TYPE_0 = 0;

    int JUMP_TYPE_1 = 1;

    int JUMP_TYPE_2 = 2;

    int JUMP_TYPE_3 = 3;

    int JUMP_TYPE_4 = 4;

    int JUMP_TYPE_5 = 5;

    int JUMP_TYPE_6 = 6;

    int JUMP_TYPE_2_ALT = 2;

    int JUMP_TYPE_1_ALT = 1;

    void setBroadcastItem(BroadcastItem broadcastItem);

    void hide();

    void reset();
}
