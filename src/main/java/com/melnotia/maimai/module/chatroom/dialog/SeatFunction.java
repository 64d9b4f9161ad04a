/*
 * Fixed set of per-user room actions, each pairing an integer type code with an icon resource and
 * a label. Gift through MusicClose carry an icon and empty text, SeatLock through SeatKick carry 0
 * as icon and a label, and Focus has neither.
 */
package com.melnotia.maimai.module.chatroom.dialog;

import com.dallevex.keke.R;
import com.melnotia.maimai.common.util.ResourceUtils;

public enum SeatFunction {
    Gift(SeatFunction.TYPE_GIFT, R.drawable.ic_room_userinfo_gift,""),
    Chat(SeatFunction.TYPE_CHAT, R.drawable.ic_room_userinfo_chat,""),
    HeadWear(SeatFunction.TYPE_HEADWAR, R.drawable.ic_room_userinfo_equip,""),
    MusicOpen(SeatFunction.TYPE_MUSIC_OPEN, R.drawable.ic_room_userinfo_music_close,""),
    MusicClose(SeatFunction.TYPE_MUSIC_CLOSE, R.drawable.ic_room_userinfo_music_open,""),
    /**
     * Labels are resolved through ResourceUtils once, when the enum class is first initialized,
     * and stay fixed afterwards.
     */
    SeatLock(SeatFunction.TYPE_SEAT_LOCK, 0, ResourceUtils.getString(R.string.room_lock_the_mic)),
    SeatUnLock(SeatFunction.TYPE_SEAT_UNLOCK, 0, ResourceUtils.getString(R.string.room_unlock_the_mic)),
    MicMute(SeatFunction.TYPE_MIC_MUTE, 0, ResourceUtils.getString(R.string.room_mute_the_mic)),
    MicUnMute(SeatFunction.TYPE_MIC_UNMUTE, 0, ResourceUtils.getString(R.string.room_free_the_mic)),
    SeatRemove(SeatFunction.TYPE_SEAT_REMOVE, 0, ResourceUtils.getString(R.string.remove_from_the_mic)),
    SeatKick(SeatFunction.TYPE_SEAT_KICK, 0, ResourceUtils.getString(R.string.kick_out)),
    Focus(SeatFunction.TYPE_FOCUS,0,"");

    SeatFunction(int type, int iconId, String text) {
        this.type = type;
        this.iconId = iconId;
        this.text = text;
    }

    public int type;
    public int iconId;
    public String text;

    /**
     * These are compile-time constants, so the constant list above can refer to them before their
     * declaration. Each type value is distinct, running from 1 to 12.
     */
    public static final int TYPE_GIFT = 1;
    public static final int TYPE_CHAT = 2;
    public static final int TYPE_HEADWAR = 3;
    public static final int TYPE_MUSIC_OPEN = 4;
    public static final int TYPE_MUSIC_CLOSE = 5;
    public static final int TYPE_SEAT_LOCK = 6;
    public static final int TYPE_SEAT_UNLOCK = 7;
    public static final int TYPE_MIC_MUTE = 8;
    public static final int TYPE_MIC_UNMUTE = 9;
    public static final int TYPE_SEAT_REMOVE = 10;
    public static final int TYPE_SEAT_KICK = 11;

    public static final int TYPE_FOCUS = 12;

}
