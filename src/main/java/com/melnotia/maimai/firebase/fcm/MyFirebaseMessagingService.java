/*
 * Turns incoming FCM messages into local notifications. Only messages that carry a notification
 * part are handled, and its title and body feed the notification shown. When the message also has
 * data, the fields are copied into a PushMessage, receipt is logged to analytics and reported to
 * the server, and pushType picks the kind: single chat, room, event with a jump target, or a
 * generic push. Without data, a generic push is shown with empty extras. The context field is set
 * in onCreate and used for every notification.
 */
package com.melnotia.maimai.firebase.fcm;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melnotia.log.Logger;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.browser.ComponentLauncher;
import com.melnotia.maimai.analytics.AnalyticsTracker;
import com.melnotia.maimai.common.push.PushMessage;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.utils.notification.NotificationHelper;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMessagingService";
    /**
     * Set to the service itself in onCreate; onMessageReceived relies on that having run.
     */
    private Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Logger.tag(TAG).error("收到推送 From: " + remoteMessage.getFrom());

        // Data-only messages, which have no notification part, are dropped here and show nothing.
        if (remoteMessage.getNotification() != null) {
            // A null title or body is replaced with an empty string, so the value
            // is never null.
            String title = remoteMessage.getNotification().getTitle() == null ? "" : remoteMessage.getNotification().getTitle();
            String body = remoteMessage.getNotification().getBody() == null ? "" : remoteMessage.getNotification().getBody();

            Logger.tag(TAG).error("收到通知 Title: " + title);
            Logger.tag(TAG).error("收到通知 Body: " + body);

            PushMessage msg = null;
            // An absent or empty data map leaves msg null, which routes to the generic
            // notification at the end.
            if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {
                msg = new PushMessage();
                Logger.tag(TAG).error("收到通知 data: " + remoteMessage.getData().toString());
                msg.jumpType = remoteMessage.getData().get("jumpType");
                msg.pushType = remoteMessage.getData().get("pushType");
                msg.roomId = remoteMessage.getData().get("roomId");
                msg.toRoomId = remoteMessage.getData().get("toRoomId");
                msg.toUrl = remoteMessage.getData().get("toUrl");
                msg.match = remoteMessage.getData().get("match");
                msg.firebaseKey = remoteMessage.getData().get("firebaseKey");
                // Only single-chat pushes (type 202) have their payload read; for other types the
                // data key is ignored.
                if (TextUtils.equals(msg.pushType, "202")) {
                    msg.payload = remoteMessage.getData().get("payload");
                }
            }

            if (msg != null) {
                String msgId = remoteMessage.getMessageId();
                // Kept separately so the switch below can map a null pushType to an empty string.
                String msgPushType = msg.pushType;

                Bundle data = new Bundle();
                data.putString("firebaseKey", msg.firebaseKey);
                data.putString("pushType", msg.pushType);
                // The analytics event carries only firebaseKey and pushType; either may be null
                // when missing from the data.
                AnalyticsTracker.getInstance().logEvent3("notification_receive_app", data);

                // Reports receipt to the server; the reply is ignored and a failure only prints
                // its stack trace, so neither stops the notification below.
                MaiMaiAgent.reportReceivePushMsg(msgId, msg.pushType, msg.firebaseKey)
                        .subscribe(new HttpResponseObserver<HttpResponse<String>>() {

                            @Override
                            public void onSuccess(HttpResponse<String> response) {
                                handleResponse(response);
                            }

                            @Override
                            public void onFailure(BaseException e) {
                                e.printStackTrace();
                            }

                            public void handleResponse(HttpResponse<String> response) {
                            }

                        });

                // A missing pushType is treated as an empty string and falls to the default case.
                switch (msgPushType == null ? "" : msgPushType) {
                    // The single-chat notification is skipped while ComponentLauncher reports a
                    // chat open; it passes the payload along.
                    case "202":
                        // single chat
                        if (ComponentLauncher.isChatting()) break;
                        NotificationHelper.getInstance().showSingleChatNotification(context, msgId, title, body,
                                msg.pushType, msg.firebaseKey, msg.payload);
                        break;
                    // Room pushes read roomId, not toRoomId; an empty or missing id shows nothing.
                    case "101":
                        // room
                        String toRoomId = msg.roomId;
                        if (TextUtils.isEmpty(toRoomId)) break;
                        NotificationHelper.getInstance().showRoomNotification(context, msgId, title, body,
                                toRoomId, msg.pushType, msg.firebaseKey);
                        break;
                    // Event pushes choose by jumpType, and each target needs its own non-empty
                    // field or nothing is shown. Example: jumpType 3 with an empty toUrl shows no
                    // notification.
                    case "200":
                        // event
                        String jumpType = msg.jumpType == null ? "" : msg.jumpType;
                        // 1 首页 2 跳指定房间 3 跳指定url
                        switch (jumpType) {
                            // A jumpType other than 1, 2 or 3 shows nothing. A null jumpType
                            // is treated as empty and shows nothing.
                            case "1":
                                NotificationHelper.getInstance().showPushNotification(context, msgId, title, body,
                                        "", msg.pushType, msg.firebaseKey);
                                break;
                            case "2":
                                // Reuses the local declared under case 101, since all switch cases
                                // share one scope.
                                toRoomId = msg.toRoomId;
                                if (TextUtils.isEmpty(toRoomId)) {
                                    break;
                                }
                                NotificationHelper.getInstance().showRoomNotification(context, msgId, title, body,
                                        toRoomId, msg.pushType, msg.firebaseKey);
                                break;
                            case "3":
                                String toUrl = msg.toUrl;
                                if (TextUtils.isEmpty(toUrl)) {
                                    break;
                                }
                                NotificationHelper.getInstance().showWebNotification(context, msgId, title, body,
                                        toUrl, msg.pushType, msg.firebaseKey);
                                break;
                        }
                        break;
                    // Any other pushType, including a missing one, gets the generic push
                    // notification with an empty target.
                    default:
                        // others
                        NotificationHelper.getInstance().showPushNotification(context, msgId, title, body,
                                "", msg.pushType, msg.firebaseKey);
                        break;
                }
            } else {
                // No data: the message id is passed along with an empty target, pushType and
                // firebaseKey.
                NotificationHelper.getInstance().showPushNotification(context, remoteMessage.getMessageId(), title, body, "", "", "");
            }
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    /**
     * The refreshed token is only logged here; this method neither stores nor uploads it.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Logger.tag(TAG).error("token：" + s);
    }

}
