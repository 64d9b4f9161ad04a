package com.melnotia.maimai.pkdraws;

import static com.melnotia.launch.Waiting.waitInRealTime;
import static com.melnotia.maimai.room.SeatsTest.request;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.PkDrawsEndpoints;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.pk.PKManager;
import com.melnotia.maimai.pk.PKingWin2Dialog;
import com.melnotia.maimai.pk.PKingbox2Dialog;
import com.melnotia.maimai.pk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A seated user starts a camp PK inside the room from the PK square; a user who takes a seat
 * of the alpha camp shows on the box's left and one who takes a seat of the bravo camp on its right,
 * a gift to the alpha player scores for that camp, and the camp's win shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class CampPkJobTest {

    @Test
    public void aGiftToACampPlayerWinsForTheCamp() throws Exception {
        State state = Backend.shared().state;
        state.feature(PkDrawsEndpoints.DrawState.class).pkSeconds = 8;
        State.User me = state.createUser("Starter");
        State.User rival = state.createUser("Rival");
        State.User second = state.createUser("Second");
        State.User fan = state.createUser("Fan");
        fan.coins = 100;
        State.User host = state.createUser("Host");
        VoiceChatActivity room = RoomPkJobTest.startFromSquare(me, host, R.id.pkroomonly);
        waitInRealTime(() -> box(room) != null && box(room).getView() != null);
        assertEquals(4, PKManager.getInstance().pkGameInfo.type);

        request(rival, "POST", "/room/game/pk/accept", "{\"gameId\":" + PKManager.getInstance().pkGameInfo.gameId
                + ",\"campCode\":1,\"seat\":0}");
        // another user takes the bravo camp's first seat: each camp fills with its own takers
        request(second, "POST", "/room/game/pk/accept", "{\"gameId\":" + PKManager.getInstance().pkGameInfo.gameId
                + ",\"campCode\":2,\"seat\":0}");
        RecyclerView seats = box(room).requireView().findViewById(R.id.pk_user_container);
        waitInRealTime(() -> seats.getChildCount() > 0
                && "Rival".contentEquals(((TextView) seats.getChildAt(0).findViewById(R.id.pking_left_name)).getText())
                && "Second".contentEquals(((TextView) seats.getChildAt(0).findViewById(R.id.pking_right_name)).getText()));
        // 3 of gift 1 (10 coins each) to the alpha camp's player: the alpha camp (left) scores
        request(fan, "POST", "/room/member/gift", "{\"iGiftId\":1,\"iGiftNum\":3,\"vTids\":[" + rival.uid
                + "],\"lRoomId\":" + host.uid + "}");
        waitInRealTime(() -> "30".contentEquals(((TextView) box(room).requireView().findViewById(R.id.gift_left_count)).getText()));
        assertEquals("0", ((TextView) box(room).requireView().findViewById(R.id.gift_right_count)).getText().toString());

        // a camp won (a draw would show PKingDraw2Dialog)
        waitInRealTime(() -> room.getSupportFragmentManager().findFragmentByTag("PKingWinDialog") instanceof PKingWin2Dialog);
    }

    private static Fragment box(VoiceChatActivity room) {
        Fragment box = room.getSupportFragmentManager().findFragmentById(com.dallevex.keke.R.id.fl_room_toplayout);
        return box instanceof PKingbox2Dialog ? box : null;
    }
}
