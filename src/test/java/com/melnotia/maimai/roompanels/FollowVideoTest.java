package com.melnotia.maimai.roompanels;

import static com.melnotia.maimai.room.SeatsTest.request;
import static com.melnotia.maimai.roompanels.WatchVideoTest.readyPlayer;
import static com.melnotia.maimai.roompanels.WatchVideoTest.videoRoom;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.launch.Waiting;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job watch YouTube together, a member's side: the video the owner plays, where the owner pauses it, and the next
 * video the owner puts up reach the member's stage through the room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class FollowVideoTest {

    @Test
    public void aMemberFollowsTheOwnersVideo() throws Exception {
        State state = Backend.shared().state;
        State.User owner = state.createUser("Room Owner");
        State.User member = state.createUser("Member");
        VoiceChatActivity room = videoRoom(member, owner);
        WebView player = readyPlayer(room);

        // the owner plays a video from 42 s on: the member's player loads it there
        request(owner, "GET", "/room/effective/enter?roomId=" + owner.uid, null);
        request(owner, "POST", "/room/video/opt/sync/force",
                "{\"videoId\":\"movies-1\",\"title\":\"Movies #2\",\"playedSeconds\":42,\"duration\":90,\"state\":1}");
        Waiting.waitInRealTime(() -> "javascript:loadVideo('movies-1', 42.0)".equals(shadowOf(player).getLastLoadedUrl()));

        // the owner pauses at 50 s: the member's player stops there
        request(owner, "POST", "/room/video/opt/sync/force",
                "{\"videoId\":\"movies-1\",\"title\":\"Movies #2\",\"playedSeconds\":50,\"duration\":90,\"state\":2}");
        Waiting.waitInRealTime(() -> "javascript:cueVideo('movies-1', 50.0)".equals(shadowOf(player).getLastLoadedUrl()));

        // the owner's video ended and the next one is put up: the member's stage shows it coming
        request(owner, "POST", "/room/video/opt/sync/next",
                "{\"videoId\":\"movies-2\",\"title\":\"Movies #3\",\"thumbnail\":\"\",\"viewCount\":3000,\"duration\":125}");
        View next = room.findViewById(R.id.video_finish);
        Waiting.waitInRealTime(() -> next.getVisibility() == View.VISIBLE);
        assertEquals("Movies #3", ((TextView) next.findViewById(R.id.title)).getText().toString());
        assertEquals("02:05", ((TextView) next.findViewById(R.id.duration)).getText().toString());
    }
}
