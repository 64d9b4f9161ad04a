package com.melnotia.maimai.betting;

import static com.melnotia.launch.Waiting.waitInRealTime;
import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.launch.EndpointCalls;
import com.melnotia.launch.Views;
import com.melnotia.maimai.dice.dialog.DiceBetConfirmDialog;
import com.melnotia.maimai.dice.dialog.DiceResultDialog;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.ui.widget.IconTextLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Dice: the room's games button opens its games list and the dice; in betting time the
 * player picks a stake, taps a bet and confirms it in the dialog; the stand-in takes the stake,
 * the panel shows the balance left, and when the round is drawn its result comes up, and the rank
 * shows the round's winner. One test only: DiceManager keeps its fragment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class DiceJobTest {

    @Test
    public void aBetInBettingTimeIsTakenAndTheRoundsResultAndRankShow() throws Exception {
        State.User me = Backend.shared().state.createUser("Dice Player");
        me.coins = 1000;
        VoiceChatActivity room = enter(me, Backend.shared().state.createUser("Dice Host"), "Dice night");
        GameRoom.pauseFrames();
        GameRoom.openGame(room, "Dice");
        waitInRealTime(() -> room.findViewById(R.id.layout_dice_coinselect) != null);
        RecyclerView coins = (RecyclerView) ((ViewGroup) room.findViewById(R.id.layout_dice_coinselect)).getChildAt(0);
        RecyclerView bets = (RecyclerView) ((ViewGroup) room.findViewById(R.id.layout_dice_select)).getChildAt(0);
        // betting time with a few seconds left (the countdown shows "<n>s" only while bets are open)
        waitInRealTime(() -> ((TextView) room.findViewById(R.id.dice_countdown_time)).getText().toString().matches("([4-9]|\\d\\d)s")
                && bets.findViewHolderForAdapterPosition(0) != null);

        coins.findViewHolderForAdapterPosition(0).itemView.performClick();
        bets.findViewHolderForAdapterPosition(0).itemView.performClick();
        FragmentManager panel = room.getSupportFragmentManager().findFragmentById(R.id.fl_room_toplayout).getChildFragmentManager();
        waitInRealTime(() -> panel.findFragmentByTag(DiceBetConfirmDialog.TAG) != null);
        panel.findFragmentByTag(DiceBetConfirmDialog.TAG).getView().findViewById(R.id.tv_confirm_ok).performClick();

        waitInRealTime(() -> "990".equals(((IconTextLayout) room.findViewById(R.id.itl_dice_balance)).getText()));
        assertEquals(990, me.coins);
        // another player (on another phone) stakes small, big and a triple: one of them wins
        State.User winner = Backend.shared().state.createUser("Dice Winner");
        winner.coins = 1000;
        for (int bet = 1; bet <= 3; bet++) {
            EndpointCalls.call(Backend.shared(), "POST", "/activity/dice/bet", winner.token, "{\"bet\":" + bet + ",\"amount\":10}");
        }

        // the round is drawn on the stand-in's clock; its result comes up over the room
        waitInRealTime(() -> room.getSupportFragmentManager().findFragmentByTag(DiceResultDialog.TAG) != null);
        TextView message = room.getSupportFragmentManager().findFragmentByTag(DiceResultDialog.TAG).getView().findViewById(R.id.tv_result_msg);
        assertTrue(message.length() > 0);

        // the rank has the round's winner
        room.findViewById(R.id.btn_dice_rank).performClick();
        waitInRealTime(() -> panel.findFragmentByTag("VegetableRankDialog") != null
                && Views.withText(panel.findFragmentByTag("VegetableRankDialog").getView(), "Dice Winner") != null);
    }
}
