/*
 * Builds a ChatRoomUsersDialog subclass set up through the static loadMembers factory as a
 * centered, cancelable dialog with its title shown and list mode 0.
 */
package com.melnotia.maimai.module.chatroom.dialog;

import android.view.Gravity;

/**
 * 房间上麦后列表弹窗
 */
public class ChatRoomSitDialog extends ChatRoomUsersDialog {

    public static ChatRoomSitDialog loadMembers() {
        ChatRoomSitDialog chatRoomSitDialog = new ChatRoomSitDialog();
        chatRoomSitDialog.setShowTitle(true);
        chatRoomSitDialog.setCancelable(true);
        chatRoomSitDialog.setGravity(Gravity.CENTER);
        chatRoomSitDialog.setListMode(0);
        return chatRoomSitDialog;
    }
}
