package com.melnotia.maimai.p12;

import static com.melnotia.maimai.p12.GameRoom.loggedInAs;
import static com.melnotia.maimai.p12.GameRoom.waitFor;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.browser.DiceComponentUtils;
import com.melnotia.maimai.dice.dialog.DiceResultDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job P12.2 (dice): the room opens the dice game over the component bus, the panel shows the
 * stand-in's round (its stakes and bets), and when the round is drawn its result comes up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class DiceJobTest {

    @Test
    public void theDicePanelOpensAndTheRoundsResultShows() {
        State.User me = Backend.shared().state.createUser("Dice Player");
        me.coins = 1000;
        loggedInAs(me);
        GameRoom room = Robolectric.buildActivity(GameRoom.class).setup().get();

        DiceComponentUtils.Companion.initDice(room);
        DiceComponentUtils.Companion.openDice();
        waitFor(10, () -> room.findViewById(R.id.layout_dice_coinselect) != null);
        RecyclerView coins = (RecyclerView) ((ViewGroup) room.findViewById(R.id.layout_dice_coinselect)).getChildAt(0);
        RecyclerView bets = (RecyclerView) ((ViewGroup) room.findViewById(R.id.layout_dice_select)).getChildAt(0);
        waitFor(10, () -> coins.getAdapter().getItemCount() == 3 && bets.getAdapter().getItemCount() == 17);

        // the round is drawn on the stand-in's clock; its result comes up over the room
        waitFor(45, () -> room.getSupportFragmentManager().findFragmentByTag(DiceResultDialog.TAG) != null);
        TextView message = room.getSupportFragmentManager().findFragmentByTag(DiceResultDialog.TAG).getView().findViewById(R.id.tv_result_msg);
        assertTrue(message.length() > 0);
    }
}
