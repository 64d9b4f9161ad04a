package com.melnotia.maimai.p12;

import static com.melnotia.maimai.p12.GameRoom.loggedInAs;
import static com.melnotia.maimai.p12.GameRoom.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.baijia.BJFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job P12.5 (baijia): the room opens the table as its game menu does; in betting time a picked
 * stake is bet on the banker, the stand-in takes it, and once the cards are dealt the player's
 * result comes up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class BaijiaJobTest {

    @Test
    public void aBetOnTheBankerIsTakenAndTheResultShows() {
        State.User me = Backend.shared().state.createUser("Baijia Player");
        me.coins = 1000;
        loggedInAs(me);
        GameRoom room = Robolectric.buildActivity(GameRoom.class).setup().get();

        BJFragment.newInstance().showAllowingStateLoss(room.getSupportFragmentManager(), "BJFragment");
        waitFor(10, () -> room.getSupportFragmentManager().findFragmentByTag("BJFragment") != null);
        Fragment table = room.getSupportFragmentManager().findFragmentByTag("BJFragment");
        ViewGroup coins = table.getView().findViewById(R.id.layout_bj_coins);
        View countdown = table.getView().findViewById(R.id.waitingbetparent);
        TextView seconds = table.getView().findViewById(R.id.waitingbet);
        // betting time with a few seconds left
        waitFor(45, () -> coins.getChildCount() > 0 && countdown.getVisibility() == View.VISIBLE
                && seconds.getText().toString().matches("(?s).*\\b([4-9]|\\d\\d)s"));

        coins.getChildAt(0).performClick();
        table.getView().findViewById(R.id.tv_bj_banker).performClick();
        waitFor(10, () -> me.coins == 990);
        assertEquals("990", ((TextView) table.getView().findViewById(R.id.tv_bj_balance)).getText().toString());

        // the cards are dealt on the stand-in's clock; the player's result comes up over the table
        waitFor(45, () -> table.getChildFragmentManager().findFragmentByTag("ResultFragment") != null);
    }
}
