/*
 * Feeds two RemoteMessages directly into MyFirebaseMessagingService.onMessageReceived. The first
 * carries pushType 200, jumpType 1 and a firebaseKey. Its title must appear in the shadow
 * NotificationManager, and its key must reach the backend's ReportState as a push receipt. The
 * second carries only a firebaseKey and must still post a notification with its title.
 */
package com.melnotia.maimai.netdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.melnotia.backend.Backend;
import com.melnotia.backend.endpoints.NetDataEndpoints;
import com.melnotia.maimai.firebase.fcm.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/** A pushed message becomes a notification and its receipt is reported. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetDataTestApplication.class)
public class PushTest {

    @Test
    public void pushedEventBecomesNotificationAndIsReported() {
        // The service is built and created through Robolectric so it has a context for the
        // notification manager.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Map<String, String> data = new HashMap<>();
        data.put("pushType", "200");
        data.put("jumpType", "1");
        data.put("firebaseKey", "fk-1");
        service.onMessageReceived(new RemoteMessage("sender", "m-1", data, new RemoteMessage.Notification("Party tonight", "Room 7 is live")));

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) relies on the first message's notification being the only one posted at this
        // point.
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Party tonight", shadowOf(shown).getContentTitle().toString());

        NetDataEndpoints.ReportState reports = Backend.shared().state.feature(NetDataEndpoints.ReportState.class);
        // The receipt reaches the backend asynchronously, so the test waits for it.
        MainLooper.waitUntil(() -> !reports.pushReceipts.isEmpty());
        assertEquals("fk-1", reports.pushReceipts.get(0).get("firebaseKey").getAsString());

        // a push whose data has no pushType still shows, as a plain notification
        Map<String, String> untyped = new HashMap<>();
        untyped.put("firebaseKey", "fk-2");
        service.onMessageReceived(new RemoteMessage("sender", "m-2", untyped, new RemoteMessage.Notification("Weekend gifts", "Double coins")));
        // anyMatch is used because both notifications are now present and their order is not
        // checked. String.valueOf copes with a null title.
        assertTrue(shadowOf(nm).getAllNotifications().stream().anyMatch(n -> "Weekend gifts".equals(String.valueOf(shadowOf(n).getContentTitle()))));
    }
}
