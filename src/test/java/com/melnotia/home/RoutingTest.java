/*
 * Calls the app's router and component launcher from a bare activity and checks that the web-page
 * call starts PTWebViewActivity and that the room and chat queries answer false.
 */
package com.melnotia.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.melnotia.maimai.browser.AppRouter;
import com.melnotia.maimai.browser.ComponentLauncher;
import com.melnotia.maimai.ui.widget.webview.PTWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Routing through the component bus reaches the app's components and brings back their
 * answers (a web page opens, the room and call checks answer).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class RoutingTest {

    @Test
    public void componentCallsOpenPagesAndAnswer() {
        // The shadow of this plain activity records started intents instead of launching them.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        AppRouter.openWeb(host, "Rules", "http://127.0.0.1/h5/rules.html");
        // This returns the intent that openWeb recorded, or null if nothing was started.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(PTWebViewActivity.class.getName(), next.getComponent().getClassName());

        // Nothing here opened a room or a chat, so all three checks expect false.
        assertFalse(AppRouter.isRoomActivity(host));
        assertFalse(ComponentLauncher.isChatting());
        assertFalse(ComponentLauncher.isSingleChatInPage());
    }
}
