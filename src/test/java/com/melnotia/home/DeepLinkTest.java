/*
 * Feeds JumpActivity a room link or a push intent and checks what the home page starts next.
 * Robolectric does not launch started activities, so follow reads each started intent from the
 * shadow and builds the next activity from it. It idles the main looper after each step so that
 * posted work runs before the check.
 */
package com.melnotia.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.module.launch.JumpActivity;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.ui.widget.webview.PTWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A room link or a push opens JumpActivity, which hands it to the home page; the home page
 * enters the room the link names, or opens the web page the push names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class DeepLinkTest {

    /**
     * Runs before each test, so every test starts with a stored session.
     */
    @Before
    public void loggedIn() {
        // what a login leaves behind
        State.User user = Backend.shared().state.createUser("ada");
        UserSession.setUid(user.uid);
        UserSession.setLastUid(user.uid);
        UserSession.setToken(user.token);
    }

    @Test
    public void roomLinkEntersTheRoom() {
        // follow must end at VoiceChatActivity, with roomId 701 read as a long and taken from the
        // link's query.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("pitakito://open?cmd=enter_room&roomId=701"));
        Intent next = follow(link);
        assertEquals(VoiceChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(701L, next.getLongExtra("roomId", 0));
    }

    @Test
    public void personalPageLinkWithABadUidIsIgnored() {
        // uid=abc is not a number; the test only expects JumpActivity to finish, and does not
        // check what it started.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("pitakito://open?cmd=open_personal_page&uid=abc"));
        JumpActivity jump = Robolectric.buildActivity(JumpActivity.class, link).setup().get();
        // idle runs what was posted during setup, so a finish posted there has happened before
        // isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(jump.isFinishing());
    }

    @Test
    public void pushWithAPageOpensThePage() {
        // pushType is sent as the string "1", and wapUrl names the page the home page is expected
        // to open.
        Intent push = new Intent().putExtra("notification", true).putExtra("pushType", "1")
                .putExtra("wapUrl", "http://127.0.0.1/h5/event.html");
        Intent next = follow(push);
        assertEquals(PTWebViewActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Starts JumpActivity with the intent, then the home page it starts; what the home page starts. */
    private static Intent follow(Intent intent) {
        JumpActivity jump = Robolectric.buildActivity(JumpActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(jump).getNextStartedActivity();
        // Fails here if JumpActivity started anything other than the home page.
        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
        HomePageActivity page = Robolectric.buildActivity(HomePageActivity.class, home).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Null if the home page started nothing, in which case the callers fail on getComponent.
        return shadowOf(page).getNextStartedActivity();
    }
}
