package com.melnotia.maimai.roomactivities;

import static com.melnotia.launch.Waiting.waitInRealTime;
import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.launch.EndpointCalls;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.ui.widget.RoundProgressView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Flow task: the gifts sent in a room fill its first streak task; a user in the room
 * sees the task done on the room's top as the gifts come, claims the reward (shown and paid once),
 * and the entry moves on to the next task.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class FlowTaskJobTest {

    @Test
    public void aFilledStreakTaskIsClaimedAndTheNextOneShows() throws Exception {
        Backend backend = Backend.shared();
        State.User host = backend.state.createUser("Host");
        State.User giver = backend.state.createUser("Giver");
        State.User me = backend.state.createUser("Listener");
        giver.coins = 2000;
        VoiceChatActivity room = enter(me, host, "Streak room");
        // the room's game config puts the streak task's entry on the room's top, its first task under way
        FrameLayout top = room.findViewById(R.id.layout_room_flowtask);
        waitInRealTime(() -> top.getChildCount() > 0 && top.getChildAt(0).getVisibility() == View.VISIBLE
                && backend.im.clientsOf(me.uid).stream().anyMatch(c -> c.roomId == host.uid));

        // while the user is in the room, another user sends gifts worth more than the first task needs:
        // the entry shows the task done without being opened again
        EndpointCalls.call(backend, "GET", "/room/effective/enter?roomId=" + host.uid, giver.token, null);
        EndpointCalls.call(backend, "POST", "/room/member/gift", giver.token,
                "{\"iGiftId\":6,\"iGiftNum\":17,\"vTids\":[" + host.uid + "],\"lRoomId\":" + host.uid + "}");
        ViewGroup toplayer = room.findViewById(R.id.fl_room_toplayout);
        waitInRealTime(() -> toplayer.findViewById(R.id.click_flowtask_svga) != null);
        toplayer.findViewById(R.id.click_flowtask_svga).performClick();

        waitInRealTime(() -> room.getSupportFragmentManager().findFragmentByTag("FlowTaskRewardDialog") != null);
        DialogFragment reward = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("FlowTaskRewardDialog");
        waitInRealTime(() -> reward.getView() != null
                && ((RecyclerView) reward.getView().findViewById(R.id.rcv_flowtask_reward)).getAdapter().getItemCount() == 1);
        assertEquals(50, me.coins);
        // the entry now shows the next task in progress: a tap opens its details
        RoundProgressView progress = top.findViewById(R.id.flowtask_room_progress_view);
        waitInRealTime(() -> progress.getProgress() < 100);
        top.getChildAt(0).performClick();
        waitInRealTime(() -> room.getSupportFragmentManager().findFragmentByTag("FlowTaskDetailDialog") != null);
    }
}
