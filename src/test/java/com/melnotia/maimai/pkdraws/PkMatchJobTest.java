package com.melnotia.maimai.pkdraws;

import static com.melnotia.launch.Waiting.waitInRealTime;
import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static com.melnotia.maimai.room.SeatsTest.request;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.PkDrawsEndpoints;
import com.melnotia.home.HomeTestApp;
import com.melnotia.launch.Views;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.betting.GameRoom;
import com.melnotia.maimai.pk.PKSquareActivity;
import com.melnotia.maimai.pk.PKingWinDialog;
import com.melnotia.maimai.pk.PKingboxDialog;
import com.melnotia.maimai.pk.R;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * From inside a room, a PK another room launched is accepted in the PK square; the room's
 * PK box shows both sides, a gift sent to the user scores for the user's side, and when the
 * PK's time is up the result dialog shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class PkMatchJobTest {

    @Test
    public void aGiftWinsTheAcceptedPk() throws Exception {
        State state = Backend.shared().state;
        State.User me = state.createUser("Fighter");
        State.User fan = state.createUser("Fan");
        fan.coins = 100;
        State.User host = state.createUser("Host");
        VoiceChatActivity room = acceptAPk(me, host);

        // 3 of gift 1 (10 coins each) to the user: the user's side of an any-gift PK scores 30
        request(fan, "POST", "/room/member/gift", "{\"iGiftId\":1,\"iGiftNum\":3,\"vTids\":[" + me.uid
                + "],\"lRoomId\":" + host.uid + "}");
        TextView myScore = box(room).requireView().findViewById(R.id.gift_right_count);
        waitInRealTime(() -> "30".contentEquals(myScore.getText()));

        waitInRealTime(() -> room.getSupportFragmentManager().findFragmentByTag("PKingWinDialog") instanceof PKingWinDialog
                && room.getSupportFragmentManager().findFragmentByTag("PKingWinDialog").getView() != null);
        TextView gain = room.getSupportFragmentManager().findFragmentByTag("PKingWinDialog").requireView().findViewById(R.id.win_gold);
        assertEquals("+30", gain.getText().toString());
    }

    /**
     * Enters the owner's room as the user, seated, and accepts there the PK a rival launched in
     * the PK square; the room shows the PK box with the rival on the left, the user on the right.
     */
    static VoiceChatActivity acceptAPk(State.User me, State.User owner) throws Exception {
        State state = Backend.shared().state;
        // a short PK: the wait for an opponent, then the match, last 8 s each
        state.feature(PkDrawsEndpoints.DrawState.class).pkSeconds = 8;
        State.User rival = state.createUser("Rival");
        VoiceChatActivity room = enter(me, owner, "PK night");
        waitInRealTime(() -> Backend.shared().im.clientsOf(me.uid).stream().anyMatch(c -> c.roomId == owner.uid));
        request(me, "POST", "/room/seat/member/update", "{\"lTid\":" + me.uid + ",\"iSeatId\":3,\"state\":1}");
        waitInRealTime(() -> RoomManagerUtils.getSeatInfoByUid(me.uid) != null);
        request(rival, "POST", "/room/game/pk/start", "{\"type\":\"1\",\"giftCondition\":\"1\"}");

        // the room's games list opens the PK square; its list tab holds the PKs waiting for an opponent
        GameRoom.openGame(room, "Pk");
        Intent open = shadowOf(room).getNextStartedActivity();
        PKSquareActivity square = Robolectric.buildActivity(PKSquareActivity.class, open).setup().get();
        waitInRealTime(() -> Views.withText(square.getWindow().getDecorView(), "Pk list") != null);
        Views.withText(square.getWindow().getDecorView(), "Pk list").performClick();
        RecyclerView list = GoldDrawJobTest.found(() -> {
            RecyclerView l = square.findViewById(R.id.square_list);
            return l != null && l.getAdapter() != null && l.findViewHolderForAdapterPosition(0) != null ? l : null;
        });
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.waiting_pk_accept).performClick();

        waitInRealTime(() -> box(room) != null && box(room).getView() != null
                && "Fighter".contentEquals(((TextView) box(room).requireView().findViewById(R.id.pking_right_name)).getText()));
        assertEquals("Rival", ((TextView) box(room).requireView().findViewById(R.id.pking_left_name)).getText().toString());
        return room;
    }

    static Fragment box(VoiceChatActivity room) {
        Fragment box = room.getSupportFragmentManager().findFragmentById(com.dallevex.keke.R.id.fl_room_toplayout);
        return box instanceof PKingboxDialog ? box : null;
    }
}
