/*
 * Robolectric tests of the room lottery dialog, which is opened from a room's games list by the
 * open helper. open polls the activity's fragments for the first LotteryDialogFragment that has a
 * view. The tests cover a ten-draw charge, the recharge prompt when coins are short, and the
 * ranking dialog's pages. The ranking test seeds draws through the backend endpoint and edits the
 * shared lottery log before opening the panel. page finds a ranking page by the "type" argument of
 * its fragment. leaveRoom runs after each test to close the panel.
 */
package com.melnotia.maimai.pkdraws;

import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static com.melnotia.maimai.pkdraws.GoldDrawJobTest.found;
import static com.melnotia.maimai.pkdraws.GoldDrawJobTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.PkDrawsEndpoints;
import com.melnotia.home.HomeTestApp;
import com.melnotia.launch.EndpointCalls;
import com.melnotia.launch.Views;
import com.melnotia.launch.Waiting;
import com.melnotia.maimai.browser.ComponentLauncher;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.lottery.R;
import com.melnotia.maimai.lottery.fragment.LotteryDialogFragment;
import com.melnotia.maimai.lottery.fragment.RankingDialogFragment;
import com.melnotia.maimai.lottery.fragment.ResultDialogFragment;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.betting.GameRoom;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The lottery panel, opened from the room's games list, draws ten times; with too few coins it offers a recharge;
 * its ranking shows everyone's draws, and the user's own records beside it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class LotteryJobTest {

    /** Opens the lottery from the games list of a room the user is in. */
    private static LotteryDialogFragment open(State.User user) throws InterruptedException {
        // A new host is created for each open, so each test has its own room.
        VoiceChatActivity room = enter(user, Backend.shared().state.createUser("Lottery host"), "Lottery room");
        GameRoom.openGame(room, "Room lottery");
        // The dialog is matched by class and requires a view, because the fragment is found before
        // its view is created.
        return found(() -> {
            for (Fragment f : room.getSupportFragmentManager().getFragments()) {
                if (f instanceof LotteryDialogFragment && f.getView() != null) {
                    return (LotteryDialogFragment) f;
                }
            }
            return null;
        });
    }

    /** Leaving the room closes its lottery panel. */
    @After
    public void leaveRoom() {
        // JUnit runs an @After method after every test, whether the test passed or failed.
        ComponentLauncher.closeLottery();
    }

    @Test
    public void drawTenShowsThePrizes() throws Exception {
        State.User user = Backend.shared().state.createUser("lucky");
        // Starting from a known 500 lets the label and the charge be checked exactly.
        user.coins = 500;
        LotteryDialogFragment lottery = open(user);
        TextView amount = lottery.getView().findViewById(R.id.amount);
        // The balance label fills asynchronously, so the test waits until it shows the seeded 500
        // before drawing.
        waitFor(() -> "500".contentEquals(amount.getText()));
        assertEquals("500", amount.getText().toString());

        // Each ten-draw costs 10 times LOTTERY_PRICE.
        lottery.getView().findViewById(R.id.draw10).performClick();
        // The result dialog appearing in the panel's child manager marks the draw as done before
        // the wallet is checked.
        ResultDialogFragment result = found(() -> (ResultDialogFragment) lottery.getChildFragmentManager().findFragmentByTag("ResultDialogFragment"));
        // For example, a price of 10 would leave 500 - 100 = 400 coins.
        assertEquals(500 - 10 * PkDrawsEndpoints.LOTTERY_PRICE, user.coins);
        // The label must follow the backend's new balance, not still show 500.
        assertEquals(String.valueOf(user.coins), amount.getText().toString());
    }

    @Test
    public void tooFewCoinsOffersARecharge() throws Exception {
        State.User user = Backend.shared().state.createUser("poor");
        // The test treats 5 coins as too few for one draw, as the recharge dialog it waits for
        // shows.
        user.coins = 5;
        LotteryDialogFragment lottery = open(user);
        // The click is made only after the panel holds its gold info, so it is judged against a
        // loaded balance.
        waitFor(() -> lottery.getGoldInfo() != null);
        lottery.getView().findViewById(R.id.draw1).performClick();
        // The recharge dialog is searched in the activity's fragment manager, not in the panel's
        // child manager.
        PTPowerDialog dialog = found(() -> {
            for (Fragment f : lottery.requireActivity().getSupportFragmentManager().getFragments()) {
                if (f instanceof PTPowerDialog && f.getView() != null) {
                    return (PTPowerDialog) f;
                }
            }
            return null;
        });
        TextView content = dialog.getView().findViewById(R.id.tv_dialog_content);
        // The text is compared with the resource string, so the check follows the app's wording.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Insufficient_golds_recharge_now),
                content.getText().toString());
        // Refusing the draw must leave the 5 coins untouched.
        assertEquals(5, user.coins);
    }

    @Test
    public void theRankingShowsEveryonesDrawsAndMyRecordsMine() throws Exception {
        State.User rival = Backend.shared().state.createUser("rival");
        rival.coins = 100;
        // The rival draws once straight through the endpoint, so the ranking holds another user's
        // draw.
        EndpointCalls.call(Backend.shared(), "POST", "/wallet/lottery/gold/run", rival.token, "{\"num\":1}");
        State.User user = Backend.shared().state.createUser("collector");
        user.coins = 500;
        // Thirty draws made the same way give the user 30 records.
        EndpointCalls.call(Backend.shared(), "POST", "/wallet/lottery/gold/run", user.token, "{\"num\":30}");
        // the user's newest record is a prize that came with no count
        List<JsonObject> log = Backend.shared().state.feature(PkDrawsEndpoints.DrawState.class).lotteryLog;
        // The shared log is changed while its lock is held, so other code that synchronizes on the
        // same list never sees a half-made change.
        synchronized (log) {
            // deepCopy keeps the original record as it is while the copy's rewardNum is set to 0.
            JsonObject none = log.get(0).deepCopy();
            none.addProperty("rewardNum", 0);
            // Inserting at the head makes the copy the newest record and gives the user 31 records
            // (30 + 1).
            log.add(0, none);
        }
        LotteryDialogFragment lottery = open(user);
        lottery.getView().findViewById(R.id.rank).performClick();
        // The ranking dialog is a top-level fragment of the activity, found by its tag.
        RankingDialogFragment ranking = found(() -> (RankingDialogFragment) lottery.requireActivity().getSupportFragmentManager().findFragmentByTag("RankingDialogFragment"));
        // The tab is found by its localized title, so the test does not depend on view ids.
        View rankingTab = found(() -> ranking.getView() == null ? null : Views.withText(ranking.getView(), lottery.getString(R.string.Draw_records)));
        rankingTab.performClick();
        // The rival's name showing on the ranking page proves that other users' draws are listed.
        waitFor(() -> Views.withText(page(ranking, RankingDialogFragment.RankingFragment.TYPE_RANKING), "rival") != null);

        // my records, scrolled to the end: each row with a count shows it
        Views.withText(ranking.getView(), lottery.getString(R.string.My_Draw_records)).performClick();
        // The page for the user's own records, found by its type argument.
        RecyclerView mine = page(ranking, RankingDialogFragment.RankingFragment.TYPE_MY_LIST).findViewById(R.id.recycler_view);
        // 31 is the 30 draws plus the inserted zero-count record. A child count above 0 means rows
        // have been laid out.
        waitFor(() -> mine.getAdapter().getItemCount() == 31 && mine.getChildCount() > 0);
        // Scrolls in 40-pixel steps, idling after each step so layout catches up, until the list
        // cannot move further down.
        while (mine.canScrollVertically(1)) {
            mine.scrollBy(0, 40);
            Waiting.idle();
        }
        // Only the rows still attached after scrolling are checked, which are the ones at the end
        // of the list.
        for (int i = 0; i < mine.getChildCount(); i++) {
            assertEquals(View.VISIBLE, mine.getChildAt(i).findViewById(R.id.days).getVisibility());
        }
    }

    /** The view of the ranking dialog's page of this type. */
    private static View page(RankingDialogFragment ranking, int type) {
        // requireArguments throws IllegalStateException for a child fragment without arguments.
        for (Fragment f : ranking.getChildFragmentManager().getFragments()) {
            if (f.requireArguments().getInt("type") == type) {
                return f.getView();
            }
        }
        // Null means no page of that type has been added yet.
        return null;
    }
}
