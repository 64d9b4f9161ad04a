/*
 * Drives the app's core services under Robolectric with CoreTestApp and checks what they leave
 * behind through Robolectric's shadows. The services are logging to logcat and a log file, app
 * state and session values kept across app restarts, the keep-alive service with its screen-off
 * activity, push and room notifications, and the seat state of the current room. Several tests go
 * through shared singletons (LogManager, KeepLiveManager, NotificationHelper, RoomManagerUtils)
 * and static state in AppState and UserSession.
 */
package com.melnotia.maimai.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.melnotia.launch.Waiting;
import com.melnotia.log.Logger;
import com.melnotia.log.LoggerTest;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.log.LogManager;
import com.melnotia.maimai.module.launch.JumpActivity;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.jce.RoomSeatInfo;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.preference.bean.MixPlayMode;
import com.melnotia.maimai.utils.keeplive.KeepLiveActivity;
import com.melnotia.maimai.utils.keeplive.KeepLiveManager;
import com.melnotia.maimai.utils.keeplive.KeepLiveService;
import com.melnotia.maimai.utils.notification.NotificationHelper;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.HashMap;

/**
 * The core jobs, each through the app's own code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class CoreJobsTest {

    @Test
    public void logManagerSendsTaggedLinesToLogcatAndItsLogFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // LogManager is set up with the application before any logging, so that Logger output can
        // reach the file under the cache dir that the test reads below.
        LogManager.getInstance().init(app);
        // Clearing the shadow log means getLogsForTag below only sees lines written by this test.
        ShadowLog.clear();

        // The format argument is filled in, so the file line checked below holds "room 42 joined"
        // after the tag between bars.
        Logger.tag("CoreJob").debugAll("room %s joined", 42);
        Logger.tag("CoreJob").info("visible");
        Logger.tag("CoreJob").debug("below the release level");

        // xlog writes the file on its own thread
        File log = new File(app.getCacheDir(), "logs/kito.log");
        // The file is read again on each poll until the formatted line appears.
        Waiting.waitFor(() -> LoggerTest.read(log).contains("|CoreJob|room 42 joined"));
        // Each flag is ORed over every CoreJob item: info needs an INFO item containing "visible",
        // while debug turns true for the debug text at any level.
        boolean info = false, debug = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CoreJob")) {
            info |= item.type == Log.INFO && item.msg.contains("visible");
            debug |= item.msg.contains("below the release level");
        }
        assertTrue("info reaches logcat", info);
        assertFalse("a release build logs from INFO up", debug);
    }

    @Test
    public void appStateAndPreferenceBeansSurviveARestart() throws Exception {
        // The values are written after one restart and read back after another, so the asserts
        // only pass for values that were stored.
        CoreTestApp.restart();
        AppState.deviceId.set("device-7");
        AppState.mixVoice.set(33);
        // Storing false, not leaving the value unset, lets the assert tell a kept false from a
        // missing value.
        AppState.debugMode.set(false);
        UserSession.setUid(10001L);
        UserSession.setToken("tok-1");
        UserSession.setLastUid(10001L);
        MixPlayMode.setMode(MixPlayMode.MODE_RANDOM);

        CoreTestApp.restart();

        assertEquals("device-7", AppState.deviceId.get());
        assertEquals(Integer.valueOf(33), AppState.mixVoice.get());
        assertEquals(Boolean.FALSE, AppState.debugMode.get());
        assertEquals(10001L, UserSession.getUid());
        assertEquals("tok-1", UserSession.getToken());
        assertTrue(UserSession.isLoggedIn());
        assertEquals(MixPlayMode.MODE_RANDOM, MixPlayMode.getMode());

        // Clearing the session and restarting once more shows that the logout is kept as well.
        UserSession.clearUserInfo();
        CoreTestApp.restart();
        assertFalse("logged out after clearUserInfo", UserSession.isLoggedIn());
    }

    @Test
    public void keepLiveManagerStartsItsServiceAndShowsItsActivityWhileTheScreenIsOff() {
        Application app = RuntimeEnvironment.getApplication();
        KeepLiveManager manager = KeepLiveManager.getInstance();

        // Robolectric only records the service start, so the test builds the service and runs
        // create and startCommand (flags 0, startId 1) itself.
        manager.start();
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull("KeepLiveService started", service);
        assertEquals(KeepLiveService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(KeepLiveService.class, service).create().startCommand(0, 1);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling the main looper lets the broadcast be delivered before the started activity is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(KeepLiveActivity.class.getName(), shown.getComponent().getClassName());
        assertTrue(manager.isActivityShowing());
        // setup runs the activity through create, start and resume; the manager must then hold
        // this same instance.
        KeepLiveActivity activity = Robolectric.buildActivity(KeepLiveActivity.class, shown).setup().get();
        assertSame(activity, manager.activity);

        // Once the user unlocks, the activity must finish and the manager must report it as no
        // longer showing.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("closed when the user is back", activity.isFinishing());
        assertFalse(manager.isActivityShowing());
    }

    @Test
    public void pushNotificationIsShownAndOpensTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        // The channels come from the common.push NotificationHelper, which is not the imported
        // helper; the asserts below expect the push channel id.
        com.melnotia.maimai.common.push.NotificationHelper.createChannels(app);

        NotificationHelper.getInstance().showPushNotification(app, "m-1", "Party tonight", "Room 42 is open", "42", "room", "k");

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A push notification is looked up under id 12, and its content intent must open
        // JumpActivity with the "42" argument as matchContent.
        Notification shown = shadowOf(nm).getNotification(12);
        assertNotNull("notification 12 is shown", shown);
        assertEquals("Party tonight", shadowOf(shown).getContentTitle().toString());
        assertEquals("Room 42 is open", shadowOf(shown).getContentText().toString());
        assertEquals("com.melnotia.maimai.push", shown.getChannelId());
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(JumpActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("42", open.getStringExtra("matchContent"));
    }

    @Test
    public void aLaterPushKeepsTheRoomNotificationsOwnRoom() {
        Application app = RuntimeEnvironment.getApplication();
        com.melnotia.maimai.common.push.NotificationHelper.createChannels(app);

        // The room notification is checked under id 13. A later push with empty content and type
        // "web" must leave it pointing at room 42 with message id m-1.
        NotificationHelper.getInstance().showRoomNotification(app, "m-1", "Room 42", "Anna is live", "42", "room", "k");
        NotificationHelper.getInstance().showPushNotification(app, "m-2", "Sale", "Coins half price", "", "web", "k");

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification room = shadowOf(nm).getNotification(13);
        assertNotNull("the room notification stays", room);
        Intent open = shadowOf(room.contentIntent).getSavedIntent();
        assertEquals("42", open.getStringExtra("maimai_room_id"));
        assertEquals("m-1", open.getStringExtra("messageId"));
    }

    @Test
    public void roomManagerUtilsKeepsTheCurrentRoomState() {
        // The uid matches me.lUid below, which is how updateRoomState finds this user on seat 3.
        UserSession.setUid(10001L);
        RoomInfo room = new RoomInfo();
        room.lUid = 777L;
        room.mSeatInfos = new HashMap<>();
        room.mSeatUserInfos = new HashMap<>();
        // The room and the current room id are both 777 so that isInRoom holds.
        AppState.roomInfo = room;
        AppState.currentRoomId = 777L;

        RoomManagerUtils.initRoomState(room);
        assertEquals("not on a seat", 0, RoomManagerUtils.getCurrentRoomState().getState());
        assertTrue(RoomManagerUtils.isInRoom());

        RoomUserInfo me = new RoomUserInfo();
        me.lUid = 10001L;
        // As the asserts show, a second argument of 0 gives state 1 (seated, microphone open) and
        // 1 gives state 2 (microphone closed); a user on no seat is 0.
        RoomManagerUtils.putSeatInfo(3, 0, 0, 0, 0);
        RoomManagerUtils.putSeatUserInfo(3, me);
        // The state is only recomputed here, after the seat maps change, and getRoomState(777)
        // then reads the same state.
        RoomManagerUtils.updateRoomState(777L);
        assertEquals("on a seat, microphone open", 1, RoomManagerUtils.getCurrentRoomState().getState());
        RoomSeatInfo seat = RoomManagerUtils.getSeatInfoByUid(10001L);
        assertEquals(3, seat.iId);
        assertEquals(3, RoomManagerUtils.getSeatIndexByUid(10001L));

        RoomManagerUtils.putSeatInfo(3, 1, 0, 0, 0);
        RoomManagerUtils.updateRoomState(777L);
        assertEquals("microphone closed", 2, RoomManagerUtils.getRoomState(777L).getState());

        // After reset, the room's state reads 0 again.
        RoomManagerUtils.reset();
        assertEquals("state dropped with the room", 0, RoomManagerUtils.getRoomState(777L).getState());
    }
}
