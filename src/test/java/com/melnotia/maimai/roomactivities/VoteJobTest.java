/*
 * Drives the vote through the room screen under Robolectric: users are made in the shared Backend,
 * the other users' seat and enter calls go straight to it through SeatsTest.request, and the app
 * is driven by clicks on views found in dialogs by fragment tag. Every step waits with waitFor
 * until the app has reached the next state, because requests and dialogs answer later. The first
 * test goes from the create dialog to the competitor picker and back, creates the vote, votes from
 * the info panel and reopens it to read the tally. The second checks that a speaker of the room is
 * offered the create dialog.
 */
package com.melnotia.maimai.roomactivities;

import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static com.melnotia.maimai.room.EnterRoomTest.waitFor;
import static com.melnotia.maimai.room.SeatsTest.request;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.betting.GameRoom;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Vote: in the owner's room the owner picks the vote from the room's games list and
 * creates a vote between the two users on the seats; while it runs the same list opens its panel,
 * a tap votes for one with the vote gift, and the panel shows the tally.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class VoteJobTest {

    @Test
    public void theOwnerCreatesAVoteAndAGiftVoteIsCounted() throws Exception {
        Backend backend = Backend.shared();
        State.User host = backend.state.createUser("Host");
        State.User ann = backend.state.createUser("Ann");
        State.User ben = backend.state.createUser("Ben");
        // Coins for the vote gift the host sends later.
        host.coins = 1000;
        // the owner's own profile, as a login leaves it: the games list offers the vote to the owner
        UserInfo me = new UserInfo();
        me.lUid = host.uid;
        AppState.userInfo.set(me);
        // The host enters the host's own room.
        VoiceChatActivity room = enter(host, host, "Vote night");
        // two users enter and take seats; the room hears of it
        takeSeat(ann, host.uid, 1);
        takeSeat(ben, host.uid, 2);
        // Creating needs the app's own seat list to hold both users.
        waitFor(() -> RoomManagerUtils.getSeatUserInfos() != null && RoomManagerUtils.getSeatUserInfos().size() == 2);

        // Picks the vote from the room's games list by its shown label.
        GameRoom.openGame(room, room.getString(R.string.vote));
        waitFor(() -> dialog(room, "VoteCreateDialog") != null && dialog(room, "VoteCreateDialog").getView() != null);
        DialogFragment create = dialog(room, "VoteCreateDialog");
        RecyclerView chosen = create.getView().findViewById(R.id.rcv_vote_user);
        // Before any choice the list holds only the add entry.
        waitFor(() -> chosen.getChildCount() == 1);
        // the add-competitor entry heads the list
        ((ViewGroup) chosen.getChildAt(0)).getChildAt(0).performClick();
        waitFor(() -> create.getChildFragmentManager().findFragmentByTag("VoteCompetitorDialog") != null
                && create.getChildFragmentManager().findFragmentByTag("VoteCompetitorDialog").getView() != null);
        Fragment competitors = create.getChildFragmentManager().findFragmentByTag("VoteCompetitorDialog");
        RecyclerView seated = competitors.getView().findViewById(R.id.rcv_vote_competitor);
        waitFor(() -> seated.getChildCount() == 2);
        // Picks both seated users.
        seated.getChildAt(0).performClick();
        seated.getChildAt(1).performClick();
        competitors.getView().findViewById(R.id.btn_vote_competitor_ok).performClick();
        // One add entry plus two chosen competitors makes 3 items.
        waitFor(() -> chosen.getAdapter().getItemCount() == 3);
        create.getView().findViewById(R.id.btn_vote_create).performClick();
        // The backend's request log shows that the vote was created.
        waitFor(() -> backend.state.requests().contains("POST /room/game/vote/create"));

        // the vote runs: the games list now opens its panel, where a tap votes for Ben with the vote gift
        GameRoom.openGame(room, room.getString(R.string.vote));
        waitFor(() -> dialog(room, "VoteInfoDialog") != null && dialog(room, "VoteInfoDialog").getView() != null);
        RecyclerView ranks = dialog(room, "VoteInfoDialog").getView().findViewById(R.id.rcv_vote_ranklist);
        // One row for each competitor.
        waitFor(() -> ranks.getChildCount() == 2);
        // row finds Ben by name, so the row order does not matter.
        row(ranks, "Ben").performClick();
        waitFor(() -> dialog(room, "PTPowerDialog") != null && dialog(room, "PTPowerDialog").getView() != null);
        // OK in the gift question sends the vote gift.
        dialog(room, "PTPowerDialog").getView().findViewById(R.id.btn_dialog_ok).performClick();
        waitFor(() -> backend.state.requests().contains("POST /room/member/gift"));

        // Closing and opening the panel again shows the tally as it stands after the gift.
        dialog(room, "VoteInfoDialog").getView().findViewById(R.id.btn_vote_close).performClick();
        waitFor(() -> dialog(room, "VoteInfoDialog") == null);
        GameRoom.openGame(room, room.getString(R.string.vote));
        waitFor(() -> dialog(room, "VoteInfoDialog") != null && dialog(room, "VoteInfoDialog").getView() != null);
        RecyclerView tally = dialog(room, "VoteInfoDialog").getView().findViewById(R.id.rcv_vote_ranklist);
        waitFor(() -> tally.getChildCount() == 2);
        // Ben's one gift counts as one vote, and Ann has none.
        assertEquals("1", ((TextView) row(tally, "Ben").findViewById(R.id.tv_vote_num)).getText().toString());
        assertEquals("0", ((TextView) row(tally, "Ann").findViewById(R.id.tv_vote_num)).getText().toString());
    }

    @Test
    public void aSpeakerOfTheRoomIsOfferedTheVote() throws Exception {
        Backend backend = Backend.shared();
        State.User host = backend.state.createUser("Host");
        State.User ann = backend.state.createUser("Ann");
        // the owner makes Ann a speaker of the room (permission code 2)
        request(host, "GET", "/room/effective/enter?roomId=" + host.uid, null);
        request(host, "POST", "/room/member/permission/update", "{\"lRoomId\":" + host.uid + ",\"lTid\":" + ann.uid + ",\"ePMSN\":2}");
        UserInfo me = new UserInfo();
        me.lUid = ann.uid;
        AppState.userInfo.set(me);
        // Ann enters the host's room with her own profile set above.
        VoiceChatActivity room = enter(ann, host, "Vote night");

        GameRoom.openGame(room, room.getString(R.string.vote));
        // The test passes once the create dialog shows for Ann.
        waitFor(() -> dialog(room, "VoteCreateDialog") != null && dialog(room, "VoteCreateDialog").getView() != null);
    }

    /**
     * Enters the room, then asks for the given seat with state 1.
     */
    private static void takeSeat(State.User user, long roomId, int seat) throws Exception {
        request(user, "GET", "/room/effective/enter?roomId=" + roomId, null);
        request(user, "POST", "/room/seat/member/update",
                "{\"lTid\":" + user.uid + ",\"iSeatId\":" + seat + ",\"state\":1}");
    }

    /**
     * Scans the shown rows for one whose name view holds the nick; throws an AssertionError when
     * none does.
     */
    private static View row(RecyclerView list, String nick) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (nick.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.tv_vote_name)).getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(nick + " not listed");
    }

    /**
     * The fragment with that tag, or null while none is added.
     */
    private static DialogFragment dialog(VoiceChatActivity room, String tag) {
        return (DialogFragment) room.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
