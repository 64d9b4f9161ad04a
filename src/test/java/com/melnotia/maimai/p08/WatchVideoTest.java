package com.melnotia.maimai.p08;

import static com.melnotia.maimai.p07.EnterRoomTest.enter;
import static com.melnotia.maimai.p07.SeatsTest.request;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.p12.GameRoom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Job watch YouTube together: the owner's room turned into a video room shows the video stage;
 * its button opens the video list with the stand-in's videos; a video picked before the video
 * service terms are accepted gets the code's message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class WatchVideoTest {

    @Test
    public void aVideoRoomListsVideosToPick() throws Exception {
        State state = Backend.shared().state;
        State.User owner = state.createUser("Room Owner");
        VoiceChatActivity room = enter(owner, owner, "Movie night");
        GameRoom.waitFor(30, () -> Backend.shared().im.clientsOf(owner.uid).stream().anyMatch(c -> c.roomId == owner.uid));

        // the owner picks the video theme (22) from another client of the account
        request(owner, "POST", "/room/type/update", "{\"lRoomId\":" + owner.uid + ",\"eType\":22}");
        View stage = room.findViewById(R.id.videoview);
        GameRoom.waitFor(30, () -> stage.getVisibility() == View.VISIBLE);
        // the stage's default panel offers the owner the video list
        stage.findViewById(R.id.video_default).findViewById(R.id.init_but).performClick();

        View[] video = new View[1];
        GameRoom.waitFor(20, () -> {
            for (Fragment f : room.getSupportFragmentManager().getFragments()) {
                Fragment list = f.isAdded() ? f.getChildFragmentManager().findFragmentByTag("KitoVideoFragment") : null;
                if (list != null && list.getView() != null && (video[0] = find(list.getView(), "Music #1")) != null) {
                    return true;
                }
            }
            return false;
        });

        // picking a video before the video service terms are accepted shows the code's message
        View row = video[0];
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        String please = RuntimeEnvironment.getApplication().getString(R.string.video_service_please);
        GameRoom.waitFor(10, () -> ShadowToast.getLatestToast() != null && (please.equals(ShadowToast.getTextOfLatestToast())
                || find(ShadowToast.getLatestToast().getView(), please) != null));
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
