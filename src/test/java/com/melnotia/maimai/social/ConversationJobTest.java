/*
 * Checks the Messages tab by hosting TabConversationFragment in a bare FragmentActivity, with a
 * conversation the friend opened and two of their messages waiting. The test reads that
 * conversation's row for its unread count. It then follows the tab's clicks, which Robolectric
 * records as started intents, to ChatActivity and SystemMsgActivity. Finally it builds
 * SystemMsgActivity to check a system message and the time shown for it.
 */
package com.melnotia.maimai.social;

import static com.melnotia.maimai.social.Steps.loggedInAs;
import static com.melnotia.maimai.social.Steps.waitFor;
import static com.melnotia.maimai.social.Steps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.module.conversation.SystemMsgActivity;
import com.melnotia.maimai.module.conversation.TabConversationFragment;
import com.melnotia.maimai.oversea.ui.chat.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Conversations and system messages: the Messages tab shows each conversation's latest
 * message and unread count and opens the chat; its header opens the system messages, with the time each was sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class ConversationJobTest {

    @Test
    public void theTabShowsTheLatestMessageAndUnreadCountAndOpensChatAndSystemMessages() throws Exception {
        State.User me = Backend.shared().state.createUser("Me");
        State.User friend = Backend.shared().state.createUser("Friend");
        // The friend opens the conversation, so me is the receiving side of both messages.
        String gid = Steps.openConversation(friend, me);
        Steps.post(friend, "/chat/message", "{\"gid\":\"" + gid + "\",\"type\":\"TEXT\",\"content\":\"first\"}");
        // Two unread messages; the later one is the latest shown in the row.
        Steps.post(friend, "/chat/message", "{\"gid\":\"" + gid + "\",\"type\":\"TEXT\",\"content\":\"are you there?\"}");
        loggedInAs(me);

        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set before setup so the fragment's views inflate with the app's style.
        controller.get().setTheme(R.style.AppTheme);
        FragmentActivity host = controller.setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new TabConversationFragment(), "msg").commitNow();
        View list = host.findViewById(R.id.recycler_view);
        waitFor(() -> withText(list, "are you there?") != null);
        // Climbs from the name's text view to the list's direct child, the whole row, which also
        // holds the unread badge.
        View row = (View) withText(list, "Friend").getParent();
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        // 2 matches the two messages posted above.
        assertEquals("2", ((TextView) row.findViewById(R.id.conversation_unread)).getText().toString());

        row.performClick();
        Intent chat = shadowOf(host).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());

        host.findViewById(R.id.conversation_system_msg).performClick();
        Intent system = shadowOf(host).getNextStartedActivity();
        assertEquals(SystemMsgActivity.class.getName(), system.getComponent().getClassName());
        SystemMsgActivity messages = Robolectric.buildActivity(SystemMsgActivity.class, system).setup().get();
        // The welcome text carries the user's nick, here Me.
        waitFor(() -> withText(messages.getWindow().getDecorView(), "Welcome, Me! Enter a room and say hello.") != null);
        // sent just now: today's time of day
        String time = ((TextView) messages.findViewById(R.id.sys_msg_time)).getText().toString();
        // Expects the HH:mm form, such as 09:41; on failure the shown text becomes the assertion's
        // message.
        assertTrue(time, time.matches("\\d\\d:\\d\\d"));
    }
}
