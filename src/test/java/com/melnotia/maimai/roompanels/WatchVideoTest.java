package com.melnotia.maimai.roompanels;

import static com.melnotia.launch.Views.withText;
import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static com.melnotia.maimai.room.SeatsTest.request;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.RoomPanelsEndpoints.PanelsState;
import com.melnotia.home.HomeTestApp;
import com.melnotia.launch.Views;
import com.melnotia.launch.Waiting;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.room.EnterRoomTest;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job watch YouTube together: the owner's room turned into a video room shows the video stage;
 * its button opens the video list with the stand-in's videos; a video picked before the video
 * service terms are accepted gets the code's message. Once the terms are accepted the owner
 * searches and picks a video; it, its pause and the next one are kept for the room
 * (FollowVideoTest: a member's stage follows them).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class WatchVideoTest {

    @Test
    public void theOwnerPlaysAVideoForTheRoom() throws Exception {
        State.User owner = Backend.shared().state.createUser("Room Owner");
        VoiceChatActivity room = videoRoom(owner, owner);
        WebView player = readyPlayer(room);
        // the stage's default panel offers the owner the video list
        room.findViewById(R.id.video_default).findViewById(R.id.init_but).performClick();

        // picking a video before the video service terms are accepted shows the code's message
        Fragment list = videoList(room);
        row(list, "Music #1").performClick();
        String please = RuntimeEnvironment.getApplication().getString(R.string.video_service_please);
        Waiting.waitInRealTime(() -> Views.toastShown(please));

        // the owner accepts the terms, then searches the videos and picks one: the player loads it from the start
        list.getView().findViewById(R.id.ll_agree).performClick();
        Waiting.waitInRealTime(() -> room.getSupportFragmentManager().findFragmentByTag("PTPowerDialog") != null
                && room.getSupportFragmentManager().findFragmentByTag("PTPowerDialog").getView() != null);
        room.getSupportFragmentManager().findFragmentByTag("PTPowerDialog").getView().findViewById(R.id.btn_dialog_ok).performClick();
        list.getView().findViewById(R.id.search_bar).performClick();
        Fragment[] search = new Fragment[1];
        Waiting.waitInRealTime(() -> (search[0] = list.getChildFragmentManager().findFragmentByTag("KitoVideoSearchFragment")) != null
                && search[0].getView() != null);
        ((EditText) search[0].getView().findViewById(R.id.edit)).setText("cats");
        search[0].getView().findViewById(R.id.do_search).performClick();
        Waiting.waitInRealTime(() -> withText(search[0].getView(), "cats #2") != null);
        row(search[0], "cats #2").findViewById(R.id.post).performClick();
        Waiting.waitInRealTime(() -> "javascript:loadVideo('cats-1', 0.0)".equals(shadowOf(player).getLastLoadedUrl()));

        // once the page tells the video's length, the room's video is kept as playing
        bridge(player).sendVideoDuration("60");
        PanelsState panels = Backend.shared().state.feature(PanelsState.class);
        Waiting.waitInRealTime(() -> panels.videos.get(owner.uid) != null && panels.videos.get(owner.uid).state == 1);
        assertEquals("cats-1", panels.videos.get(owner.uid).videoId);
        assertEquals(60, panels.videos.get(owner.uid).duration);

        // the owner's pause is kept too
        bridge(player).sendStateChange("PLAYING");
        View[] pause = new View[1];
        Waiting.waitInRealTime(() -> (pause[0] = withText(room.findViewById(R.id.video_custom_ui), "\u275A\u275A")) != null);
        pause[0].performClick();
        Waiting.waitInRealTime(() -> panels.videos.get(owner.uid).state == 2);

        // the video ends: the search's next one is put up for the room and plays after the countdown
        bridge(player).sendStateChange("ENDED");
        Waiting.waitInRealTime(() -> "cats-2".equals(panels.videos.get(owner.uid).videoId));
        Waiting.waitInRealTime(() -> "javascript:loadVideo('cats-2', 0.0)".equals(shadowOf(player).getLastLoadedUrl()));
    }

    /** The owner's room, turned into a video room (theme 22) from another client of the owner's account, entered by me. */
    static VoiceChatActivity videoRoom(State.User me, State.User owner) throws Exception {
        VoiceChatActivity room = enter(me, owner, "Movie night");
        Waiting.waitInRealTime(() -> Backend.shared().im.clientsOf(me.uid).stream().anyMatch(c -> c.roomId == owner.uid));
        request(owner, "POST", "/room/type/update", "{\"lRoomId\":" + owner.uid + ",\"eType\":22}");
        Waiting.waitInRealTime(() -> room.findViewById(R.id.videoview).getVisibility() == View.VISIBLE);
        // the room's config (with the video search switch) has come
        EnterRoomTest.waitForPushedInfo(room);
        return room;
    }

    /**
     * The stage's YouTube player page: Robolectric runs no JavaScript, so the test tells the player's bridge what the
     * IFrame API page would (the API loaded, the player ready); the room's video then starts from the room's state.
     */
    static WebView readyPlayer(VoiceChatActivity room) {
        // the connectivity broadcast a device keeps sticky: the player loads its page once it knows it is online
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        WebView[] player = new WebView[1];
        Waiting.waitInRealTime(() -> (player[0] = webView(room.findViewById(R.id.video_player))) != null
                && bridge(player[0]) != null);
        bridge(player[0]).sendYouTubeIFrameAPIReady();
        bridge(player[0]).sendReady();
        // no video yet: the stage shows its choose panel
        Waiting.waitInRealTime(() -> room.findViewById(R.id.video_choose).getVisibility() == View.VISIBLE);
        return player[0];
    }

    private static YouTubePlayerBridge bridge(WebView player) {
        return (YouTubePlayerBridge) shadowOf(player).getJavascriptInterface("YouTubePlayerBridge");
    }

    private static WebView webView(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            WebView found = child instanceof WebView ? (WebView) child : webView(child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Fragment videoList(VoiceChatActivity room) {
        Fragment[] list = new Fragment[1];
        Waiting.waitInRealTime(() -> {
            for (Fragment f : room.getSupportFragmentManager().getFragments()) {
                list[0] = f.isAdded() ? f.getChildFragmentManager().findFragmentByTag("KitoVideoFragment") : null;
                if (list[0] != null && list[0].getView() != null && withText(list[0].getView(), "Music #1") != null) {
                    return true;
                }
            }
            return false;
        });
        return list[0];
    }

    private static View row(Fragment list, String title) {
        View row = withText(list.getView(), title);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }
}
