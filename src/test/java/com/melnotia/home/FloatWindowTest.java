/*
 * Fills AppState as entering room 701 would and lets overlays be drawn. It then moves an activity
 * to the background and back while counting the FloatLayout windows the WindowManager holds: one
 * after stop, none after resume.
 */
package com.melnotia.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.ui.widget.floatWindow.view.FloatLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The room mini window: the app goes to the background while in a room, the float window
 * shows the room's guests; back in the foreground it goes away.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class FloatWindowTest {

    @Test
    public void leavingTheAppInARoomShowsTheMiniWindow() {
        // what entering a room leaves behind
        RoomInfo room = new RoomInfo();
        room.sName = "Evening talk";
        room.iUsrNum = 12;
        room.lNo = 701;
        room.lUid = 701;
        room.tOwnerInfo = new RoomUserInfo();
        AppState.roomInfo = room;
        AppState.currentRoomId = 701;
        // Makes Settings.canDrawOverlays report true, which an overlay window needs.
        ShadowSettings.setCanDrawOverlays(true);

        // A plain Activity is used; only its pause, stop, start and resume matter to the test.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        screen.pause().stop();
        // idle runs the work the stop posted, so the window has been added before it is counted.
        shadowOf(Looper.getMainLooper()).idle();
        List<View> windows = windows();
        assertEquals(1, windows.size());
        assertTrue(windows.get(0) instanceof FloatLayout);
        // tv_guest shows iUsrNum, 12, as text.
        assertEquals("12", ((TextView) windows.get(0).findViewById(R.id.tv_guest)).getText().toString());

        screen.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // After resume, the same filter must find no FloatLayout left.
        assertTrue(windows().isEmpty());
    }

    private static List<View> windows() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Copied into a new list so that removeIf filters the copy and not the shadow's own list;
        // only FloatLayout views remain, so other windows never count.
        List<View> views = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
        views.removeIf(v -> !(v instanceof FloatLayout));
        return views;
    }
}
