/*
 * Posts one incoming chat message as a system notification that opens the splash screen, and
 * removes it again on request. A single eagerly created instance is shared. Showing and cancelling
 * both use notification id 11, so each new message replaces the previous one and cancel clears
 * whichever is current. Stored preferences decide whether anything is posted and whether sound and
 * vibration are enabled.
 */
package com.melnotia.maimai.utils.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppConstants;
import com.melnotia.maimai.common.push.NotificationHelper;
import com.melnotia.maimai.common.app.AppContext;
import com.melnotia.maimai.module.launch.SplashActivity;
import com.melnotia.maimai.net.model.im.ChatMessage;
import com.melnotia.maimai.utils.PreferenceUtils;

public class ChatPushNotifier{

    private static ChatPushNotifier instance = new ChatPushNotifier();

    public static ChatPushNotifier getInstance() {
        return instance;
    }


    public void showChatMessage(ChatMessage chatMessage){

        // The "receive_push" switch defaults to true when it has never been stored; when it is
        // false no notification is built at all.
        if (!PreferenceUtils.getBoolean(AppContext.getContext(), "receive_push", true))
            return;

        if (chatMessage == null){
            return;
        }

        // The title is the sender's nickname and the body is the message text; the ticker joins
        // them as "nickname:message".
        String title = chatMessage.getSender().getNickname();
        String message = chatMessage.getContent();

        //设置通知
        final Intent eintent = new Intent(AppContext.getContext(), SplashActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the pending intent for an equal splash
        // intent, so each new message overwrites the extras of the one already shown.
        final int requestCode = 0;
        eintent.putExtra("tab", 3);
        eintent.putExtra("from_im_push_message", true);
        PendingIntent pIntent = PendingIntent.getActivity(AppContext.getContext(), requestCode, eintent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContext.getContext(), NotificationHelper.chooseChatChannelId());
        builder.setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pIntent)
                .setLargeIcon(BitmapFactory.decodeResource(AppContext.getContext().getResources(), R.mipmap.icon_maimai))//设置大图标
                .setTicker(title + ":" + message)
                .setWhen(System.currentTimeMillis())
                .setColor(ContextCompat.getColor(AppContext.getContext(), R.color.color_04dec8))
                .setSmallIcon(R.drawable.notification_icon);
        Notification notification = builder.build();
        // Sound and vibration are applied to the built Notification's fields after build(); each
        // preference defaults to true, and when it is off the matching field is set to null.
        if (PreferenceUtils.getBoolean(AppContext.getContext(), AppConstants.voiceKey, true)) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        } else {
            notification.sound = null;
        }

        if (PreferenceUtils.getBoolean(AppContext.getContext(), AppConstants.vibrateKey, true)) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        } else {
            notification.vibrate = null;
        }

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The builder's default priority is 0, so OR-ing in PRIORITY_HIGH leaves the priority at
        // high.
        notification.priority |= Notification.PRIORITY_HIGH;
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(AppContext.getContext());
        // Id 11 must match cancelChatNotification, or cancel would miss this notification.
        notificationManagerCompat.notify(11, notification);
    }

    public void cancelChatNotification() {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(AppContext.getContext());
        notificationManagerCompat.cancel(11);
    }


}
