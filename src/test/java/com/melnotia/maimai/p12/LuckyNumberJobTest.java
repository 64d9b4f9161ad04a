package com.melnotia.maimai.p12;

import static com.melnotia.maimai.p12.GameRoom.loggedInAs;
import static com.melnotia.maimai.p12.GameRoom.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.browser.LuckyNumberComponentUtils;
import com.melnotia.maimai.luckynumber.widget.CoinSelectLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job P12.3 (lucky number): the room opens the game over the component bus; a picked stake is
 * bet once the player agrees, a roll draws the number on the stand-in and the panel shows it,
 * won or lost by the chance on the seek bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class LuckyNumberJobTest {

    @Test
    public void aStakeIsBetAndTheRollsNumberShows() {
        State.User me = Backend.shared().state.createUser("Lucky Player");
        me.coins = 1000;
        loggedInAs(me);
        GameRoom room = Robolectric.buildActivity(GameRoom.class).setup().get();

        LuckyNumberComponentUtils.Companion.initLuckyNumber(room);
        LuckyNumberComponentUtils.Companion.openLuckyNumber();
        waitFor(10, () -> room.findViewById(R.id.coin_layout) != null);
        RecyclerView coins = ((CoinSelectLayout) room.findViewById(R.id.coin_layout)).getRecyclerView();
        waitFor(10, () -> coins.findViewHolderForAdapterPosition(0) != null);

        coins.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(5, () -> room.getSupportFragmentManager().findFragmentByTag("PTPowerDialog") != null);
        Fragment agree = room.getSupportFragmentManager().findFragmentByTag("PTPowerDialog");
        agree.getView().findViewById(R.id.btn_dialog_ok).performClick();
        waitFor(10, () -> me.coins == 990);

        room.findViewById(R.id.btn_roll).performClick();
        TextView number = room.findViewById(R.id.tv_win_num_1);
        waitFor(10, () -> number.length() > 0);
        assertTrue(Backend.shared().state.requests().contains("POST /activity/luckyNumber/roll"));
        int drawn = Integer.parseInt(number.getText().toString());
        int chance = ((SeekBar) room.findViewById(R.id.lucky_seekbar)).getProgress();
        assertEquals(room.getString(drawn < chance ? R.string.you_win : R.string.you_lose),
                ((TextView) room.findViewById(R.id.tv_win_tip_1)).getText().toString());
    }
}
