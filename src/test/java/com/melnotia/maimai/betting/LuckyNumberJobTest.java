package com.melnotia.maimai.betting;

import static com.melnotia.launch.Waiting.waitInRealTime;
import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.launch.EndpointCalls;
import com.melnotia.launch.Views;
import com.melnotia.maimai.luckynumber.widget.CoinSelectLayout;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.ui.widget.IconTextLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Lucky number: the room's games list opens the game, where the winners' danmaku
 * runs; a picked stake is bet once the player agrees, a roll draws the number on the stand-in and
 * the panel shows it, won or lost by the chance on the seek bar, and the rank shows the winners.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class LuckyNumberJobTest {

    @Test
    public void aStakeIsBetAndTheRollsNumberShowsWithTheWinners() throws Exception {
        State.User me = Backend.shared().state.createUser("Lucky Player");
        me.coins = 1000;
        // another player (on another phone) has won a roll
        State.User winner = Backend.shared().state.createUser("Lucky Winner");
        winner.coins = 1000;
        double won;
        do {
            EndpointCalls.call(Backend.shared(), "POST", "/activity/luckyNumber/bet", winner.token, "{\"amount\":10}");
            won = EndpointCalls.call(Backend.shared(), "POST", "/activity/luckyNumber/roll", winner.token, "{\"range\":93}")
                    .getAsJsonObject("data").get("roundIncome").getAsDouble();
        } while (won == 0);
        VoiceChatActivity room = enter(me, Backend.shared().state.createUser("Lucky Host"), "Lucky night");
        GameRoom.pauseFrames();
        GameRoom.openGame(room, "Lucky number");
        waitInRealTime(() -> room.findViewById(R.id.coin_layout) != null);
        // the winners run over the panel
        String winnersLine = room.getString(R.string.win_x_golds, String.valueOf((float) (long) won));
        waitInRealTime(() -> Views.withText(room.findViewById(R.id.layout_danmu), winnersLine) != null);
        RecyclerView coins = ((CoinSelectLayout) room.findViewById(R.id.coin_layout)).getRecyclerView();
        waitInRealTime(() -> coins.findViewHolderForAdapterPosition(0) != null);

        coins.findViewHolderForAdapterPosition(0).itemView.performClick();
        Fragment permission = GameRoom.newest(room, "PTPowerDialog");
        waitInRealTime(() -> GameRoom.newest(room, "PTPowerDialog") != permission);
        Fragment agree = GameRoom.newest(room, "PTPowerDialog");
        agree.getView().findViewById(R.id.btn_dialog_ok).performClick();
        // the stand-in takes the stake and the panel shows it as the running bet
        waitInRealTime(() -> me.coins == 990 && "10".equals(((IconTextLayout) room.findViewById(R.id.itl_bet)).getText()));

        room.findViewById(R.id.btn_roll).performClick();
        TextView number = room.findViewById(R.id.tv_win_num_1);
        waitInRealTime(() -> number.length() > 0);
        assertTrue(Backend.shared().state.requests().contains("POST /activity/luckyNumber/roll"));
        int drawn = Integer.parseInt(number.getText().toString());
        int chance = ((SeekBar) room.findViewById(R.id.lucky_seekbar)).getProgress();
        assertEquals(room.getString(drawn < chance ? R.string.you_win : R.string.you_lose),
                ((TextView) room.findViewById(R.id.tv_win_tip_1)).getText().toString());

        // the rank has the winners
        room.findViewById(R.id.btn_rank).performClick();
        FragmentManager panel = room.getSupportFragmentManager().findFragmentById(R.id.fl_room_toplayout).getChildFragmentManager();
        waitInRealTime(() -> panel.findFragmentByTag("LuckyNumberRankDialog") != null
                && Views.withText(panel.findFragmentByTag("LuckyNumberRankDialog").getView(), "Lucky Winner") != null);
    }
}
