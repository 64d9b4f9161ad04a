/*
 * Creates Android notification channels and picks the chat channel to post to. createChannels sets
 * up the chatroom, push, match and one-to-one channels, while chooseChatChannelId derives one of
 * four chat channel variants from the vibrate and voice preferences, deletes the other three and
 * ensures the chosen one exists. Both paths mostly go through createChannel, which skips any
 * channel already registered, so a channel's settings are fixed by whichever call creates it
 * first. All channel work is skipped below Android O, which has no channel API.
 */
package com.melnotia.maimai.common.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.melnotia.maimai.AppConstants;
import com.melnotia.maimai.base.BaseApplication;
import com.melnotia.maimai.common.app.AppContext;
import com.melnotia.maimai.utils.PreferenceUtils;

import tv.master.common.R;

public class NotificationHelper {
    public static final String PUSH_CHANNEL_ID = "com.melnotia.maimai.push";
    public static final String MATCH_CHANNEL_ID = "com.melnotia.maimai.match";
    public static final String SINGLECHAT_CHANNEL_ID = "com.melnotia.maimai.singlechat";
    private static final String CHAT_CHANNEL_ID = "com.melnotia.maimai.chat";
    private static final String CHAT_VIBRATION_CHANNEL_ID = "com.melnotia.maimai.chat.vibration";
    private static final String CHAT_VOICE_CHANNEL_ID = "com.melnotia.maimai.chat.voice";
    private static final String CHAT_QUIET_CHANNEL_ID = "com.melnotia.maimai.chat.quiet";
    public static final String CHATROOM_CHANNEL_ID = "com.melnotia.maimai.chatroom";
    /**
     * Channel names are read from string resources when the class initialises, so BaseApplication
     * must be able to resolve resources before this class is first used.
     */
    public static final String CHATROOM_CHANNEL_NAME = BaseApplication.getStringRes(R.string.back_room);
    public static final String PUSH_CHANNEL_NAME = BaseApplication.getStringRes(R.string.push_message);
    public static final String CHAT_CHANNEL_NAME = BaseApplication.getStringRes(R.string.chat_message);
    public static final String MATCH_CHANNEL_NAME = BaseApplication.getStringRes(R.string.matching_message);
    public static final String HOST_1V1_CHANNEL_NAME = BaseApplication.getStringRes(R.string.host_1v1);


    /**
     * Maps two preferences to one channel: vibrate and voice give the plain chat channel, neither
     * gives quiet, vibrate only gives vibration, voice only gives voice. For example vibrate=true,
     * voice=false reaches the third branch and returns the vibration ID.
     */
    public static String chooseChatChannelId(){
        // Below O the ID is returned without creating anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return CHAT_CHANNEL_ID;
        }
        // Both settings default to true when unset, which selects the plain chat channel.
        boolean vibrate = PreferenceUtils.getBoolean(AppContext.getContext(), AppConstants.vibrateKey, true);
        boolean voice = PreferenceUtils.getBoolean(AppContext.getContext(), AppConstants.voiceKey, true);
        NotificationManager notificationManager = (NotificationManager) AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // An app cannot change the sound or vibration of an existing channel, so each preference
        // combination gets its own channel ID, and the other three are deleted so only one chat
        // channel remains in system settings.
        if (vibrate && voice) {
            notificationManager.deleteNotificationChannel(CHAT_QUIET_CHANNEL_ID);
            notificationManager.deleteNotificationChannel(CHAT_VIBRATION_CHANNEL_ID);
            notificationManager.deleteNotificationChannel(CHAT_VOICE_CHANNEL_ID);
            createChannel(notificationManager, CHAT_CHANNEL_ID, CHAT_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            return CHAT_CHANNEL_ID;
        } else if (!vibrate && !voice) {
            notificationManager.deleteNotificationChannel(CHAT_CHANNEL_ID);
            notificationManager.deleteNotificationChannel(CHAT_VIBRATION_CHANNEL_ID);
            notificationManager.deleteNotificationChannel(CHAT_VOICE_CHANNEL_ID);
            createChannel(notificationManager, CHAT_QUIET_CHANNEL_ID, CHAT_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            return CHAT_QUIET_CHANNEL_ID;
        } else if (vibrate) {
            notificationManager.deleteNotificationChannel(CHAT_CHANNEL_ID);
            notificationManager.deleteNotificationChannel(CHAT_QUIET_CHANNEL_ID);
            notificationManager.deleteNotificationChannel(CHAT_VOICE_CHANNEL_ID);
            createChannel(notificationManager, CHAT_VIBRATION_CHANNEL_ID, CHAT_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            return CHAT_VIBRATION_CHANNEL_ID;
        } else {
            notificationManager.deleteNotificationChannel(CHAT_CHANNEL_ID);
            notificationManager.deleteNotificationChannel(CHAT_QUIET_CHANNEL_ID);
            notificationManager.deleteNotificationChannel(CHAT_VIBRATION_CHANNEL_ID);
            // The voice-only channel is created at default importance, unlike the other three
            // variants at high.
            createChannel(notificationManager, CHAT_VOICE_CHANNEL_ID, CHAT_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            return CHAT_VOICE_CHANNEL_ID;
        }
    }


    /**
     * Chat channels are not created here; they appear on demand through chooseChatChannelId.
     */
    public static void createChannels(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The chatroom channel bypasses createChannel, so it gets low importance with none of the
        // lights, badge, vibration or sound settings, and is passed to createNotificationChannel
        // on every call.
        createChatroomChannel(notificationManager);
        createPushChannel(notificationManager);
        createMatchChannel(notificationManager);
        createSinglechatChannel(notificationManager);
    }


    private static void createChatroomChannel(NotificationManager notificationManager) {
        NotificationChannel messagesChannel = new NotificationChannel(CHATROOM_CHANNEL_ID,
                CHATROOM_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
        notificationManager.createNotificationChannel(messagesChannel);
    }

    private static void createPushChannel(NotificationManager notificationManager) {
        createChannel(notificationManager, NotificationHelper.PUSH_CHANNEL_ID, NotificationHelper.PUSH_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
    }

    private static void createMatchChannel(NotificationManager notificationManager) {
        createChannel(notificationManager, NotificationHelper.MATCH_CHANNEL_ID, NotificationHelper.MATCH_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
    }

    private static void createSinglechatChannel(NotificationManager notificationManager) {
        createChannel(notificationManager, NotificationHelper.SINGLECHAT_CHANNEL_ID, NotificationHelper.HOST_1V1_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
    }


    private static void createChannel(NotificationManager notificationManager, String channelId, String channelName, int importance) {

        // An existing channel returns early, so edits to the settings below only reach channels
        // not yet created.
        if (notificationManager.getNotificationChannel(channelId) != null) {
            return;
        }

        NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);

        if (mChannel.canBypassDnd()) {
            mChannel.setBypassDnd(true);
        }
        //指示灯
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.RED);
        //角标
        mChannel.setShowBadge(true);
        // 设置锁屏是否显示通知
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        //设置震动
        if (!TextUtils.equals(channelId, CHAT_QUIET_CHANNEL_ID) && !TextUtils.equals(channelId, CHAT_VOICE_CHANNEL_ID)) {
            // Vibration is on for every channel except quiet and voice-only; the pattern waits 100
            // ms, vibrates 200 ms, then pauses 300 ms.
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300});
        }

        //设置声音
        if (!TextUtils.equals(channelId, CHAT_QUIET_CHANNEL_ID) && !TextUtils.equals(channelId, CHAT_VIBRATION_CHANNEL_ID)) {
            // Every channel except quiet and vibration-only plays the system default notification
            // sound.
            mChannel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, Notification.AUDIO_ATTRIBUTES_DEFAULT);
        } else {
            // A null sound is set explicitly, since a new channel otherwise plays the default
            // sound.
            mChannel.setSound(null, null);
        }

        notificationManager.createNotificationChannel(mChannel);
    }
}
