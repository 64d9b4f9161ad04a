/*
 * Builds the entries of the room settings dialog. Each factory pairs a localized label, read
 * through ResourceUtils, with one of the int ids declared here. Most entries use the two-argument
 * RoomSettingItem constructor. The exit and clear-heart entries add a third argument, a color
 * parsed from a hex string.
 */
package com.melnotia.maimai.module.chatroom;

import android.graphics.Color;

import com.dallevex.keke.R;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.module.chatroom.dialog.RoomSettingDialog;

/**
 * 房间设置项列表，静态工厂
 */
public class RoomSettingItems {

    /**
     * Ids carried by RoomSettingItem. Each constant has its own value from 1 to 11, so a change
     * must keep them distinct or two entries would share an id.
     */
    public static final int ITEM_THEME          = 1;
    public static final int ITEM_UNLOCK         = 2;
    public static final int ITEM_LOCK           = 3;
    public static final int ITEM_ID_4           = 4;
    public static final int ITEM_EXIT           = 5;
    public static final int ITEM_REPORT         = 6;
    public static final int ITEM_ID_7           = 7;
    public static final int ITEM_CLEAR_HEART    = 8;
    public static final int ITEM_SUB_ROOM       = 9;
    public static final int ITEM_CLEAR_ALL      = 10;

    public static final int ITEM_ID_11          = 11;

    /**
     * The label is read when the factory is called, and a new item is built on every call.
     */
    public static RoomSettingDialog.Companion.RoomSettingItem createThemeItem() {

        return new RoomSettingDialog.Companion.RoomSettingItem(ResourceUtils.getString(R.string.edit_room_theme),
                ITEM_THEME);

    }

    /**
     * Unlock and lock are separate entries with ids 2 and 3, and each factory returns only its own
     * one.
     */
    public static RoomSettingDialog.Companion.RoomSettingItem createUnlockItem() {

        return new RoomSettingDialog.Companion.RoomSettingItem(ResourceUtils.getString(R.string.Unlock),
                ITEM_UNLOCK);

    }

    public static RoomSettingDialog.Companion.RoomSettingItem createLockItem() {


        return new RoomSettingDialog.Companion.RoomSettingItem(ResourceUtils.getString(R.string.lock),
                ITEM_LOCK);

    }

    public static RoomSettingDialog.Companion.RoomSettingItem createSubRoomItem() {

        return new RoomSettingDialog.Companion.RoomSettingItem(ResourceUtils.getString(R.string.sub_room),
                ITEM_SUB_ROOM);

    }

    public static RoomSettingDialog.Companion.RoomSettingItem createExitItem() {

        // Color.parseColor turns the hex string into an ARGB int on each call, and throws
        // IllegalArgumentException if the string is malformed.
        return new RoomSettingDialog.Companion.RoomSettingItem(ResourceUtils.getString(R.string.exit), ITEM_EXIT,
                Color.parseColor("#FF4E52"));

    }

    public static RoomSettingDialog.Companion.RoomSettingItem createReportItem() {

        return new RoomSettingDialog.Companion.RoomSettingItem(ResourceUtils.getString(R.string.report),
                ITEM_REPORT);

    }

    /**
     * Uses the same extra color argument as the exit item, with the id ITEM_CLEAR_HEART.
     */
    public static RoomSettingDialog.Companion.RoomSettingItem createClearHeartItem() {

        return new RoomSettingDialog.Companion.RoomSettingItem(ResourceUtils.getString(R.string.room_clear_heart),
                ITEM_CLEAR_HEART, Color.parseColor("#FF4E52"));

    }

    public static RoomSettingDialog.Companion.RoomSettingItem createClearAllItem() {

        return new RoomSettingDialog.Companion.RoomSettingItem(ResourceUtils.getString(R.string.one_key_clear),
                ITEM_CLEAR_ALL);

    }
}
