package com.melnotia.maimai.pkdraws;

import static com.melnotia.launch.Waiting.waitInRealTime;
import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static com.melnotia.maimai.room.SeatsTest.request;
import static com.melnotia.maimai.pkdraws.PkMatchJobTest.box;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.PkDrawsEndpoints;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.AppLauncher;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.module.gift.GiftManager;
import com.melnotia.maimai.betting.GameRoom;
import com.melnotia.maimai.pk.GiftPickDialog;
import com.melnotia.maimai.pk.PKManager;
import com.melnotia.maimai.pk.PKSquareActivity;
import com.melnotia.maimai.pk.PKingWinDialog;
import com.melnotia.maimai.pk.R;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A seated user starts a 1v1 PK inside the room from the PK square; once another user of
 * the room takes it, a gift to the starter scores on the room's PK box, and the result shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class RoomPkJobTest {

    @Test
    public void aGiftWinsThePkInTheRoom() throws Exception {
        State state = Backend.shared().state;
        state.feature(PkDrawsEndpoints.DrawState.class).pkSeconds = 8;
        State.User me = state.createUser("Starter");
        State.User rival = state.createUser("Rival");
        State.User fan = state.createUser("Fan");
        fan.coins = 100;
        State.User host = state.createUser("Host");
        // the PK square's "1v1 in the room" entry picks the gift (any gift) and starts the PK
        VoiceChatActivity room = startFromSquare(me, host, R.id.pk1v1room);
        waitInRealTime(() -> box(room) != null && box(room).getView() != null
                && box(room).requireView().findViewById(R.id.pk_waiting).getVisibility() == View.VISIBLE);
        assertEquals("Starter", ((TextView) box(room).requireView().findViewById(R.id.pking_left_name)).getText().toString());
        assertEquals(2, PKManager.getInstance().pkGameInfo.type);

        request(rival, "POST", "/room/game/pk/accept", "{\"gameId\":" + PKManager.getInstance().pkGameInfo.gameId + "}");
        waitInRealTime(() -> "Rival".contentEquals(((TextView) box(room).requireView().findViewById(R.id.pking_right_name)).getText()));
        // 3 of gift 1 (10 coins each) to the starter: in a PK in one room the receiver's side scores
        request(fan, "POST", "/room/member/gift", "{\"iGiftId\":1,\"iGiftNum\":3,\"vTids\":[" + me.uid
                + "],\"lRoomId\":" + host.uid + "}");
        TextView myScore = box(room).requireView().findViewById(R.id.gift_left_count);
        waitInRealTime(() -> "30".contentEquals(myScore.getText()));

        waitInRealTime(() -> won(room) != null && won(room).getView() != null);
        assertEquals("+30", ((TextView) won(room).requireView().findViewById(R.id.win_gold)).getText().toString());
    }

    /**
     * Logs the user in, seats them in the host's room and starts the PK of the PK square's entry
     * with the gift picker's first choice (any gift).
     */
    static VoiceChatActivity startFromSquare(State.User me, State.User host, int entry) throws Exception {
        // what the home page does for a logged-in user: the gift config loads (the PK's gift is picked from it)
        GameRoom.loggedInAs(me);
        UserSession.setLastUid(me.uid);
        AppLauncher.getInstance().onLoginSuccessEvent(null);
        waitInRealTime(() -> !GiftManager.getNormalUserGifts().isEmpty());
        VoiceChatActivity room = enter(me, host, "PK night");
        waitInRealTime(() -> Backend.shared().im.clientsOf(me.uid).stream().anyMatch(c -> c.roomId == host.uid));
        request(me, "POST", "/room/seat/member/update", "{\"lTid\":" + me.uid + ",\"iSeatId\":3,\"state\":1}");
        waitInRealTime(() -> RoomManagerUtils.getSeatInfoByUid(me.uid) != null);

        GameRoom.openGame(room, "Pk");
        PKSquareActivity square = Robolectric.buildActivity(PKSquareActivity.class, shadowOf(room).getNextStartedActivity()).setup().get();
        waitInRealTime(() -> square.findViewById(entry) != null);
        square.findViewById(entry).performClick();
        if (PKManager.getInstance().isV2) {
            // the new PK asks an admin for its length first: the list's first length, then OK
            FragmentManager home = square.getSupportFragmentManager().findFragmentByTag("PKSquareHomeFragment").getChildFragmentManager();
            waitInRealTime(() -> home.findFragmentByTag("SelectDurationDialog") != null && home.findFragmentByTag("SelectDurationDialog").getView() != null);
            View length = home.findFragmentByTag("SelectDurationDialog").requireView();
            length.findViewById(R.id.select).performClick();
            shadowOf(square.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.num1).performClick();
            length.findViewById(R.id.ok).performClick();
        }
        waitInRealTime(() -> square.getSupportFragmentManager().findFragmentByTag("GiftPickDialog") instanceof GiftPickDialog
                && square.getSupportFragmentManager().findFragmentByTag("GiftPickDialog").getView() != null);
        square.getSupportFragmentManager().findFragmentByTag("GiftPickDialog").requireView().findViewById(R.id.start_a_pk).performClick();
        return room;
    }

    private static Fragment won(VoiceChatActivity room) {
        Fragment f = room.getSupportFragmentManager().findFragmentByTag("PKingWinDialog");
        return f instanceof PKingWinDialog ? f : null;
    }
}
