package com.melnotia.maimai.roomactivities;

import static com.melnotia.launch.Waiting.waitInRealTime;
import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.launch.EndpointCalls;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.bigwinner.bean.GameResult;
import com.melnotia.maimai.bigwinner.fragment.GameResultFragment;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.betting.GameRoom;
import com.melnotia.maimai.net.model.jce.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Big winner: the room owner picks the seat game from the room's games list, creates
 * and joins it, a guest joins too, the owner starts the round on the stand-in, and the result shows
 * the one who won the pool. The owner closes the panel as the result comes: the seats still waiting
 * their turn show nothing more.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class BigWinnerJobTest {

    @Test
    public void theOwnersRoundRunsAndTheWinnerShows() throws Exception {
        Backend backend = Backend.shared();
        State.User host = backend.state.createUser("Host");
        State.User guest = backend.state.createUser("Guest");
        host.coins = 1000;
        guest.coins = 1000;
        UserInfo me = new UserInfo();
        me.lUid = host.uid;
        AppState.userInfo.set(me);
        VoiceChatActivity room = enter(host, host, "Big night");
        // the game's pushes come over the room's IM subscription
        waitInRealTime(() -> backend.im.clientsOf(host.uid).stream().anyMatch(c -> c.roomId == host.uid));

        GameRoom.openGame(room, room.getString(R.string.bigwin_finalwinner));
        waitInRealTime(() -> shown(room, "CreateDialog") != null);
        shown(room, "CreateDialog").getView().findViewById(R.id.btn_ok).performClick();
        waitInRealTime(() -> shown(room, "BigWinnerDialog") != null);
        Fragment game = shown(room, "BigWinnerDialog").getChildFragmentManager().findFragmentByTag("GameNormalFragment");
        waitInRealTime(() -> game.getView() != null);
        game.getView().findViewById(R.id.btn_join).performClick();
        waitInRealTime(() -> shown(room, "PTPowerDialog") != null);
        shown(room, "PTPowerDialog").getView().findViewById(R.id.btn_dialog_ok).performClick();
        waitInRealTime(() -> host.coins == 900);
        EndpointCalls.call(backend, "GET", "/room/effective/enter?roomId=" + host.uid, guest.token, null);
        EndpointCalls.call(backend, "POST", "/activity/game/bigwinner/apply", guest.token, "{}");

        // the round's result page comes and goes with its animation: note each one shown
        List<Fragment> results = new ArrayList<>();
        DialogFragment panel = shown(room, "BigWinnerDialog");
        ViewGroup seats = panel.getView().findViewById(R.id.layout_bigwin_seats);
        panel.getChildFragmentManager().registerFragmentLifecycleCallbacks(
                new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                        if (f instanceof GameResultFragment) {
                            results.add(f);
                            // closed while the guest's seat (second) still waits its turn
                            new Handler(Looper.getMainLooper()).post(() -> panel.getDialog().cancel());
                        }
                    }
                }, false);
        game.getView().findViewById(R.id.btn_start).performClick();
        waitInRealTime(() -> results.size() == 1);
        assertEquals(2000, host.coins + guest.coins);
        GameResult shownWinner = (GameResult) results.get(0).getArguments().getSerializable("Result");
        assertEquals(host.coins == 1100 ? host.uid : guest.uid, shownWinner.uid);
        long later = System.currentTimeMillis() + 2000;
        waitInRealTime(() -> System.currentTimeMillis() > later);
        assertEquals(View.GONE, seats.getChildAt(1).findViewById(R.id.view_svga).getVisibility());
    }

    private static DialogFragment shown(VoiceChatActivity room, String tag) {
        DialogFragment dialog = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog != null && dialog.getView() != null ? dialog : null;
    }
}
