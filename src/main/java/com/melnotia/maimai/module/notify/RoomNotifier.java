/*
 * Handles room notices in two ways. It cancels posted system notifications by their numeric id
 * through NotificationManagerCompat. It also asks for a room notice to be shown or dismissed by
 * sending in-process local broadcasts with the actions "show_room_notify" and
 * "dismiss_room_notify". Only the show broadcast carries data, the room id and name, and each
 * broadcast is logged.
 */
package com.melnotia.maimai.module.notify;

import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.Utils;
import com.melnotia.log.Logger;
import com.melnotia.maimai.common.app.AppContext;

public class RoomNotifier {                           //实时显示notify消息

    public static final int ID_CHAT_NOTIFY = 1;
    public static final int ID_ROOM_NOTIFY = 2;
    private static final int ID_DEFAULT_NOTIFY = 3;

    public static void cancelDefaultNotify() {
        cancelNotify(ID_DEFAULT_NOTIFY);
    }


    public static void cancelNotify(int notifyId) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(AppContext.getContext());
        notificationManager.cancel(notifyId);
    }

    // 发送一条房间通知
    public static void sendRoomNotify(long roomid, String roomName) {

        // Receivers must read the extras under these exact keys, and the room id is stored as a
        // long.
        Intent intent = new Intent("show_room_notify");
        intent.putExtra("maimai_roomid", roomid);
        intent.putExtra("maimai_room_name", roomName);
        LocalBroadcastManager.getInstance(Utils.getApp()).sendBroadcast(intent);
        Logger.tag("chat.notidy").info("sendRoomNotify "+roomName);
    }


    public static void cleanRoomNotify(){
        LocalBroadcastManager.getInstance(Utils.getApp()).sendBroadcast(new Intent("dismiss_room_notify"));
        Logger.tag("chat.notidy").info("cleanRoomNotify ");
    }
}
