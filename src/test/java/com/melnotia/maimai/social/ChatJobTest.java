/*
 * Drives the private chat through the app's own screens against the shared test backend, while the
 * other user acts only through HTTP requests. Each test creates its own users and conversation
 * through Backend.shared().state and Steps, then logs in with loggedInAs. Where live delivery
 * matters, a test logs into the IM socket and waits until the backend lists a client for the user
 * before opening the chat, so later messages come over that socket. Tests that log in to the
 * socket log out again before they end or assert.
 */
package com.melnotia.maimai.social;

import static com.melnotia.maimai.social.Steps.loggedInAs;
import static com.melnotia.maimai.social.Steps.waitFor;
import static com.melnotia.maimai.social.Steps.withText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.net.model.im.Conversation;
import com.melnotia.maimai.net.websocket.im.WebSocketManager;
import com.melnotia.maimai.oversea.ui.IMSettingActivity;
import com.melnotia.maimai.oversea.ui.ReportActivity;
import com.melnotia.maimai.oversea.ui.chat.ChatActivity;
import com.melnotia.maimai.oversea.ui.chat.ChatFragment;
import com.melnotia.maimai.oversea.ui.media.ImageViewActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tv.master.module.im.R;

/**
 * Private chat: a text with an emotion typed in the chat reaches the other user through
 * the server, and the other user's replies (a text, an image that opens in the image view) arrive
 * over the IM socket; the chat's settings show the
 * other user and report them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class ChatJobTest {

    @Test
    public void aTextIsSentAndTheReplyArrivesOverTheSocket() throws Exception {
        State.User me = Backend.shared().state.createUser("Me");
        State.User friend = Backend.shared().state.createUser("Friend");
        String gid = Steps.openConversation(me, friend);
        // The friend's message is stored before the chat opens, so the chat's first page holds
        // exactly one message.
        Steps.post(friend, "/chat/message", "{\"gid\":\"" + gid + "\",\"type\":\"TEXT\",\"content\":\"hey\"}");
        loggedInAs(me);
        WebSocketManager.getImManager().login();
        // Waits until the backend holds a socket client for me, so the replies posted below have a
        // live connection to reach.
        waitFor(() -> !Backend.shared().im.clientsOf(me.uid).isEmpty());

        // the first page replaces the list, so the user types once it has come
        ChatFragment chat = Steps.openChat(me, friend, gid);
        waitFor(() -> chat.messageAdapter.getData().size() == 1);
        Activity screen = chat.requireActivity();
        View root = screen.getWindow().getDecorView();

        // :smile: is sent as typed, and the check below looks for that same text in the server's
        // copy.
        chat.inputView.getEditText().setText("hi :smile:");
        // The send button is found by its label inside the input view rather than by id.
        withText(chat.inputView, screen.getString(R.string.chatroom_send)).performClick();
        // Waits for both the server having stored the text and the input being cleared after
        // sending; Steps.get throws no checked exception, so it can run inside the lambda.
        waitFor(() -> Steps.get(friend, "/chat/message?gid=" + gid).contains("hi :smile:") && chat.inputView.getText().length() == 0);

        Steps.post(friend, "/chat/message", "{\"gid\":\"" + gid + "\",\"type\":\"TEXT\",\"content\":\"hello back\"}");
        waitFor(() -> withText(root, "hello back") != null);

        // an image: its row shows it, and a tap opens the image view
        String url = Backend.shared().baseUrl() + "/files/photo.jpg";
        Steps.post(friend, "/chat/message", "{\"gid\":\"" + gid + "\",\"type\":\"IMG\",\"content\":\"" + url + "\"}");
        RecyclerView list = root.findViewById(R.id.recycler_view);
        // Four items (hey, hi :smile:, hello back and the image) put the image at position 3.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        // Scrolling makes the list bind a holder for position 3; until then
        // findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(3);
        waitFor(() -> list.findViewHolderForAdapterPosition(3) != null);
        View image = list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.message_left_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();
        // Robolectric records the tap's started intent instead of opening the screen, so the
        // intent is read here.
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(url, view.getStringExtra("imgUrl"));
        // Building ImageViewActivity from that intent checks that it sets up with the image URL.
        Robolectric.buildActivity(ImageViewActivity.class, view).setup();
        // Ends the IM session opened by login() above.
        WebSocketManager.getImManager().logout();
    }

    @Test
    public void olderMessagesPulledAfterALiveOneShowEachMessageOnce() throws Exception {
        State.User me = Backend.shared().state.createUser("Me");
        State.User friend = Backend.shared().state.createUser("Friend");
        String gid = Steps.openConversation(me, friend);
        // 25 messages is more than one page: the chat's first page shows 20, which leaves 5 for
        // the pull.
        for (int i = 1; i <= 25; i++) {
            Steps.post(me, "/chat/message", "{\"gid\":\"" + gid + "\",\"type\":\"TEXT\",\"content\":\"old " + i + "\"}");
        }
        loggedInAs(me);
        WebSocketManager.getImManager().login();
        waitFor(() -> !Backend.shared().im.clientsOf(me.uid).isEmpty());
        ChatFragment chat = Steps.openChat(me, friend, gid);
        Activity screen = chat.requireActivity();
        waitFor(() -> chat.messageAdapter.getData().size() == 20);

        // one more arrives live, then the user pulls for the older page
        Steps.post(friend, "/chat/message", "{\"gid\":\"" + gid + "\",\"type\":\"TEXT\",\"content\":\"live one\"}");
        // 21 is the live message added to the 20 already shown.
        waitFor(() -> chat.messageAdapter.getData().size() == 21);
        ((SmartRefreshLayout) screen.findViewById(R.id.refreshLayout)).autoRefresh();
        // Waits for at least 26 rather than exactly 26, so a duplicated message still ends the
        // wait and fails the checks below instead of hanging.
        waitFor(() -> chat.messageAdapter.getData().size() >= 26);
        // Logged out before asserting, since a failed assertion would skip this call.
        WebSocketManager.getImManager().logout();
        assertEquals(26, chat.messageAdapter.getData().size());
        // Counting distinct mids proves no message appears twice: 20 + 1 + 5 = 26 rows with 26
        // different ids.
        assertEquals(26, chat.messageAdapter.getData().stream().mapToLong(m -> m.getMid()).distinct().count());
    }

    @Test
    public void theChatSettingsShowTheOtherUserAndReportThem() throws Exception {
        State.User me = Backend.shared().state.createUser("Me");
        State.User friend = Backend.shared().state.createUser("Friend");
        // Built by hand with only gid and name, unlike Steps.openChat, which also sets uid and
        // type.
        Conversation conversation = new Conversation();
        conversation.gid = Steps.openConversation(me, friend);
        conversation.name = friend.nick;
        loggedInAs(me);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("conversation", conversation);
        ChatActivity screen = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();

        // comm_right_btn opens the chat's settings; Robolectric only records the intent, so the
        // settings screen is built from it next.
        screen.findViewById(R.id.comm_right_btn).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        IMSettingActivity settings = Robolectric.buildActivity(IMSettingActivity.class, next).setup().get();
        // The other user's name is filled in asynchronously, so the test waits for it.
        waitFor(() -> "Friend".equals(((TextView) settings.findViewById(R.id.username_tv)).getText().toString()));

        settings.findViewById(R.id.im_setting_report).performClick();
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        ((EditText) report.findViewById(R.id.report_ed)).setText("rude words");
        report.findViewById(R.id.report_btn).performClick();
        // The report screen finishing is taken as the sign that the report was sent.
        waitFor(report::isFinishing);
    }
}
