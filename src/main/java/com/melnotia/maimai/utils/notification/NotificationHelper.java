/*
 * Builds and posts push-driven notifications that all open JumpActivity, carrying each kind's
 * payload (match content, room id, web URL or single chat data) as intent extras next to
 * messageId, firebaseKey and pushType. Each show method builds its intent and PendingIntent, then
 * hands off to postNotification, which applies the shared look, raises the launcher badge count
 * and posts under a fixed id. Push and web share id 12, rooms use 13 and single chat 14, so a new
 * notification of a kind replaces the one with the same id. The badge counter lives in the lazily
 * created singleton and is reset only by clearBadge.
 */
package com.melnotia.maimai.utils.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;
import com.dallevex.keke.R;
import com.melnotia.maimai.common.app.AppContext;
import com.melnotia.maimai.module.launch.JumpActivity;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * 显示通知栏消息
 */
public class NotificationHelper {
    /**
     * Created on the first getInstance call; afterwards every caller gets this same object and its
     * badge counter.
     */
    private static NotificationHelper instance;
    /**
     * Number of notifications posted since the last clearBadge. It is incremented before each
     * post, so the first one after a reset shows 1.
     */
    private int badgeCount = 0;

    public static NotificationHelper getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops a thread
        // that waited on the lock from creating a second instance.
        if (instance == null){
            synchronized (NotificationHelper.class){
                if (instance == null) {
                    instance = new NotificationHelper();
                }
            }
        }
        return instance;

    }

    /**
     * 显示推送消息
     * @param title    消息的标题
     * @param content  消息的正文
     * @param matchId  点击通知跳转后，进行匹配的内容
     */
    public void showPushNotification(Context context, String messageId, String title, String content, String matchId, String pushType, String firebaseKey) {
        Intent intent = new Intent(context, JumpActivity.class);
        intent.putExtra("notification", true);
        intent.putExtra("messageId", messageId);
        intent.putExtra("firebaseKey", firebaseKey);
        intent.putExtra("pushType", pushType);
        // TextUtils.isEmpty covers both null and zero length, so in either case the matchContent
        // extra is left out entirely.
        if(!TextUtils.isEmpty(matchId))
            intent.putExtra("matchContent", matchId);
        // With CLEAR_TOP and SINGLE_TOP, a JumpActivity already at the top receives the intent
        // instead of a new instance being started.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT on an equal JumpActivity intent yields the same
        // PendingIntent each time. Push and web share it as they share notification id 12; rooms
        // and single chat use their own request codes, so their extras stay their own.
        PendingIntent pendingIntent = PendingIntent.getActivity(Utils.getApp(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        postNotification(context, title, content,  "com.melnotia.maimai.push", 12, pendingIntent);
    }

    /**
     * 显示房间消息
     * @param title    消息的标题
     * @param content  消息的正文
     */
    public void showRoomNotification(Context context, String messageId, String title, String content, String roomId, String pushType, String firebaseKey) {
        Intent intent = new Intent(context, JumpActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("maimai_room_id", roomId);
        intent.putExtra("notification", true);
        intent.putExtra("messageId", messageId);
        intent.putExtra("firebaseKey", firebaseKey);
        intent.putExtra("pushType", pushType);
        // Request code 13 keeps the room pending intent apart from the push and web one on code 0,
        // so room extras are not overwritten by them.
        PendingIntent pendingIntent = PendingIntent.getActivity(Utils.getApp(), 13, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        postNotification(context, title, content,  "com.melnotia.maimai.push", 13, pendingIntent);
    }

    public void showWebNotification(Context context, String messageId, String title, String content, String wapUrl, String pushType, String firebaseKey) {
        Intent intent = new Intent(context, JumpActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("wapUrl", wapUrl);
        intent.putExtra("notification", true);
        intent.putExtra("messageId", messageId);
        intent.putExtra("firebaseKey", firebaseKey);
        intent.putExtra("pushType", pushType);
        PendingIntent pendingIntent = PendingIntent.getActivity(Utils.getApp(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        postNotification(context, title, content,  "com.melnotia.maimai.push", 12, pendingIntent);
    }

    public void showSingleChatNotification(Context context, String messageId, String title, String content, String pushType, String firebaseKey, String data) {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        // The current id 14 notification is removed first, so the new message is posted fresh
        // rather than as an update of the old one.
        notificationManagerCompat.cancel(14);
        Intent intent = new Intent(context, JumpActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("data", data);
        intent.putExtra("notification", true);
        intent.putExtra("messageId", messageId);
        intent.putExtra("firebaseKey", firebaseKey);
        intent.putExtra("pushType", pushType);
        PendingIntent pendingIntent = PendingIntent.getActivity(AppContext.getContext(), 14, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Single chat uses its own channel id, while the other three kinds post to the push
        // channel.
        postNotification(context, title, content,  "com.melnotia.maimai.singlechat", 14, pendingIntent);
    }


    /**
     * Shared builder for every kind. DEFAULT_ALL turns on the default sound, vibration and lights,
     * and auto cancel removes the notification once it is tapped.
     */
    private void postNotification(Context context, String title, String content, String channelId, int noId, PendingIntent pendingIntent){
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(Utils.getApp().getResources(), R.mipmap.icon_maimai))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setColor(ContextCompat.getColor(AppContext.getContext(), R.color.color_04dec8))
                .setSmallIcon(R.drawable.notification_icon);
        Notification notification = builder.build();
        // Pre-increment means the count passed on already includes this notification; after three
        // posts with no clearBadge the badge shows 3.
        ShortcutBadger.applyNotification(context, notification, ++badgeCount);
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(AppContext.getContext());
        notificationManagerCompat.notify(noId, notification);
    }

    /**
     * 清空角标
     */
    public void clearBadge() {
        // Removes the launcher badge and resets the counter, so the next post starts again at 1.
        ShortcutBadger.removeCount(AppContext.getContext());
        badgeCount = 0;
    }

}
