/*
 * Robolectric tests that enter a room as a visitor, open the gold draw from the room's games list
 * and drive its panels against the shared backend state. Every lookup goes through found, which
 * polls a supplier through waitFor until it yields a value, because fragments and views appear
 * only after asynchronous loads. open returns only once the ten-draw price has text, so a test can
 * parse that price as the cost it expects. The first test checks that coins fall by that cost and
 * that two panels report it. The second combines cards into tickets, makes the pool due and checks
 * that the divide pays the jackpot into the wallet.
 */
package com.melnotia.maimai.pkdraws;

import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.PkDrawsEndpoints;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.GoldDrawFragment;
import com.melnotia.maimai.ResultFragment;
import com.melnotia.maimai.ScoreRecordFragment;
import com.melnotia.maimai.golddraw.R;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.betting.GameRoom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * The gold draw opened from a room's games list shows the stand-in's prices, draws and shows
 * the result; its panels show what the draws made.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class GoldDrawJobTest {

    /**
     * Package-visible so the other draw tests can import it together with found; the polling
     * itself is done by the shared launch helper.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        com.melnotia.launch.Waiting.waitFor(condition);
    }

    /**
     * Returns the first non-null value the supplier gives while being polled.
     */
    static <T> T found(Supplier<T> what) throws InterruptedException {
        // A lambda cannot assign a local variable, so a one-element array carries the last value
        // out of the condition.
        Object[] got = new Object[1];
        // The condition both stores the supplier's value and tests it, so the value returned is
        // the one that ended the wait, not a second call.
        waitFor(() -> (got[0] = what.get()) != null);
        // A null that is still there after the wait fails here as an assertion instead of as a
        // later NullPointerException in the caller.
        assertNotNull(got[0]);
        // The cast is unchecked because of erasure, so a value of the wrong type throws
        // ClassCastException only at the caller's assignment.
        @SuppressWarnings("unchecked") T t = (T) got[0];
        return t;
    }

    /** Opens the gold draw from the games list of a room the user is in, once its prices show. */
    private static GoldDrawFragment open(State.User user) throws InterruptedException {
        // A new host is created on each call, so every test gets its own room with the test user
        // as a visitor.
        VoiceChatActivity room = enter(user, Backend.shared().state.createUser("Draw host"), "Draw room");
        GameRoom.openGame(room, "Gold draw");
        // The cast sits inside the supplier, so the wait continues while no fragment has the tag
        // yet.
        GoldDrawFragment draw = found(() -> (GoldDrawFragment) room.getSupportFragmentManager().findFragmentByTag("GoldDrawFragment"));
        // The fragment's view is null until it is created, so the supplier returns null and the
        // polling goes on.
        TextView price = found(() -> draw.getView() == null ? null : draw.getView().findViewById(R.id.draw10));
        // The price arrives after the view exists. Without this wait, the caller's Long.parseLong
        // could read an empty label and throw.
        waitFor(() -> price.getText().length() > 0);
        return draw;
    }

    @Test
    public void drawTenShowsTheResultTheFireValueAndThePoints() throws Exception {
        State.User user = Backend.shared().state.createUser("goldie");
        user.coins = 1000;
        GoldDrawFragment draw = open(user);
        // The cost is read from the screen, so the test follows whatever price the backend sends.
        long cost = Long.parseLong(((TextView) draw.getView().findViewById(R.id.draw10)).getText().toString());

        // start50 is expected to charge exactly the draw10 price, as the coin check below asserts.
        draw.getView().findViewById(R.id.start50).performClick();
        // The result fragment appearing marks the draw as finished before the wallet is checked.
        Fragment result = found(() -> draw.getChildFragmentManager().findFragmentByTag("ResultFragment"));
        assertEquals(ResultFragment.class, result.getClass());
        // For example, a label of 100 must leave 900 of the 1000 coins.
        assertEquals(1000 - cost, user.coins);
        // the fire value is the coins spent on the draw
        draw.getView().findViewById(R.id.fire_value).performClick();
        // Yields the firevalue label only once the panel fragment has been added under its tag.
        TextView fire = found(() -> draw.getChildFragmentManager().findFragmentByTag("FireValueFragment") == null ? null
                : draw.getChildFragmentManager().findFragmentByTag("FireValueFragment").getView().findViewById(R.id.firevalue));
        // contentEquals compares the label's characters with the decimal text of the cost, so a
        // styled CharSequence still matches.
        waitFor(() -> String.valueOf(cost).contentEquals(fire.getText()));
        // and so are the activity's supporter points
        draw.getView().findViewById(R.id.act).performClick();
        // The same tag lookup as for the fire value, this time for the activity panel's sendscore
        // label.
        TextView points = found(() -> draw.getChildFragmentManager().findFragmentByTag("ActivityFragment") == null ? null
                : draw.getChildFragmentManager().findFragmentByTag("ActivityFragment").getView().findViewById(R.id.sendscore));
        // The points must equal the same cost, e.g. 100 coins spent give 100 points.
        waitFor(() -> String.valueOf(cost).contentEquals(points.getText()));
    }

    /**
     * Ten draws give cards K, I, T, O (3, 3, 2, 2): the prize pool combines two sets into two
     * tickets, and once the pool is divided the user's share (the whole pool) is in the records.
     */
    @Test
    public void cardsMakeTicketsAndThePoolsShareShowsInTheRecords() throws Exception {
        // A separate user and a separate room keep this test's cards apart from the other test's
        // draw.
        State.User user = Backend.shared().state.createUser("carder");
        user.coins = 1000;
        GoldDrawFragment draw = open(user);
        draw.getView().findViewById(R.id.start50).performClick();
        // Waiting for the result ensures the cards exist before the pool panel is opened.
        found(() -> draw.getChildFragmentManager().findFragmentByTag("ResultFragment"));

        draw.getView().findViewById(R.id.prize_pool).performClick();
        View pool = found(() -> draw.getChildFragmentManager().findFragmentByTag("PrizePoolFragment") == null ? null
                : draw.getChildFragmentManager().findFragmentByTag("PrizePoolFragment").getView());
        // A K count of 3 shows that the pool has loaded the ten draws' cards.
        waitFor(() -> "3".contentEquals(((TextView) pool.findViewById(R.id.knum)).getText()));
        // With two O cards, two complete sets of K, I, T and O can be made.
        assertEquals("2", ((TextView) pool.findViewById(R.id.onum)).getText().toString());
        // Combines the sets into tickets.
        pool.findViewById(R.id.doVol).performClick();
        // The expected label is the resource prefix followed by the ticket count, so the check
        // does not depend on the prefix's wording.
        String vol = RuntimeEnvironment.getApplication().getString(R.string.My_lottery_volume);
        // The label reads the prefix plus 2 once the two sets are combined.
        waitFor(() -> (vol + "2").contentEquals(((TextView) pool.findViewById(R.id.vol)).getText()));
        // Both O cards went into the two tickets, so the O count falls from 2 to 0.
        assertEquals("0", ((TextView) pool.findViewById(R.id.onum)).getText().toString());
        // The jackpot is read before the divide, since the test expects the user to receive all of
        // it.
        long jackpot = Long.parseLong(((TextView) pool.findViewById(R.id.count)).getText().toString());
        // A snapshot of the wallet taken before the divide pays out.
        long coins = user.coins;

        // the pool's time has come: the divide records show the user's share, paid to the wallet
        Backend.shared().state.feature(PkDrawsEndpoints.DrawState.class).divideAt = 0;
        // With divideAt set to 0 the pool is due, so opening the records is expected to show the
        // divide.
        draw.getView().findViewById(R.id.record).performClick();
        // Looks through the records fragment's child pages for the score record page whose view
        // exists, returning null so that found keeps polling.
        RecyclerView shares = found(() -> {
            // The tag is spelled as the app registers it.
            Fragment records = draw.getChildFragmentManager().findFragmentByTag("RecodFragment");
            // When the records fragment is not added yet, an empty list makes the loop skip and
            // the supplier return null.
            for (Fragment page : records == null ? List.<Fragment>of() : records.getChildFragmentManager().getFragments()) {
                if (page instanceof ScoreRecordFragment && page.getView() != null) {
                    return (RecyclerView) page.getView().findViewById(R.id.recycler_view);
                }
            }
            return null;
        });
        // Exactly one row is expected, the user's single share of this pool.
        waitFor(() -> shares.getAdapter() != null && shares.getAdapter().getItemCount() == 1);
        // For example, 900 coins and a count of 40 must become 940, since the user holds the whole
        // pool.
        assertEquals(coins + jackpot, user.coins);
    }
}
