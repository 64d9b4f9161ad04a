/*
 * Defines numeric action codes for the seat menu, with one factory per action that pairs a string
 * resource label with its code in a new u2bb_2. Labels can repeat across locales, so once the
 * items are built the code is what tells the entries apart.
 */
package com.melnotia.maimai.module.chatroom.widge;

import com.dallevex.keke.R;
import com.mylhyl.circledialog.params.u2bb_2;
import com.melnotia.maimai.base.BaseApplication;
import com.melnotia.maimai.common.util.ResUtils;

/**
 * Package-private, so only classes in this widget package can build these items.
 */
class RoomSeatMenuItems {

    /**
     * Codes run from 1 to 15 with no repeats. A new action needs an unused value, or it cannot be
     * told apart from an existing one.
     */
    final static int INVITE_USE_MIC = 1;
    final static int LOCK_THE_MIC = 2;
    final static int UNLOCK_THE_MIC = 3;
    final static int FREE_THE_MIC = 4;
    final static int MUTE_THE_MIC = 5;
    final static int VIEW_INFORMATION = 6;
    final static int SEND_GIFT = 7;
    final static int USE_THE_MIC = 8;
    final static int LEAVE_THE_SEAT = 9;
    final static int REMOVE_FROM_THE_MIC = 10;
    final static int KICK_OUT = 11;
    final static int REPORT = 12;
    final static int OPEN_MUSIC_PERMISSIONS = 13;
    final static int CLOSE_MUSIC_PERMISSIONS = 14;
    final static int SEND_HAT = 15;

    /**
     * Each call builds a new item, with the label read from resources at that moment, so items are
     * never shared between menus.
     */
    static u2bb_2 lockMicItem() {
        return new u2bb_2(ResUtils.getString(R.string.room_lock_the_mic), LOCK_THE_MIC);
    }

    static u2bb_2 unlockMicItem() {
        return new u2bb_2(ResUtils.getString(R.string.room_unlock_the_mic), UNLOCK_THE_MIC);
    }

    static u2bb_2 freeMicItem() {
        return new u2bb_2(ResUtils.getString(R.string.room_free_the_mic), FREE_THE_MIC);
    }

    static u2bb_2 muteMicItem() {
        return new u2bb_2(ResUtils.getString(R.string.room_mute_the_mic), MUTE_THE_MIC);
    }

    static u2bb_2 viewInfoItem() {
        return new u2bb_2(ResUtils.getString(R.string.room_view_information), VIEW_INFORMATION);
    }

    static u2bb_2 sendGiftItem() {
        return new u2bb_2(ResUtils.getString(R.string.room_send_gift), SEND_GIFT);
    }

    static u2bb_2 useMicItem() {
        return new u2bb_2(ResUtils.getString(R.string.use_the_mic), USE_THE_MIC);
    }

    static u2bb_2 leaveSeatItem() {
        return new u2bb_2(ResUtils.getString(R.string.leave_the_seat), LEAVE_THE_SEAT);
    }

    static u2bb_2 inviteMicItem() {
        return new u2bb_2(ResUtils.getString(R.string.invite_use_the_mic), INVITE_USE_MIC);
    }

    static u2bb_2 removeFromMicItem() {
        return new u2bb_2(ResUtils.getString(R.string.remove_from_the_mic), REMOVE_FROM_THE_MIC);
    }

    static u2bb_2 kickOutItem() {
        return new u2bb_2(ResUtils.getString(R.string.kick_out), KICK_OUT);
    }

    /**
     * This factory and sendHatItem read their label through BaseApplication.getStringRes rather
     * than ResUtils. Both still pass a string resource id.
     */
    static u2bb_2 reportItem() {
        return new u2bb_2(BaseApplication.getStringRes(R.string.report), REPORT);
    }

    static u2bb_2 openMusicItem() {
        return new u2bb_2(ResUtils.getString(R.string.room_open_music_permissions), OPEN_MUSIC_PERMISSIONS);
    }

    static u2bb_2 closeMusicItem() {
        return new u2bb_2(ResUtils.getString(R.string.room_close_music_permissions), CLOSE_MUSIC_PERMISSIONS);
    }

    static u2bb_2 sendHatItem() {
        return new u2bb_2(BaseApplication.getStringRes(R.string.send_hat), SEND_HAT);
    }
}
