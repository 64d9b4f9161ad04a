package com.melnotia.maimai.betting;

import static com.melnotia.launch.Waiting.waitInRealTime;
import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.launch.Views;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Baijia: the room's games list opens the table; in betting time a picked
 * stake is bet on the banker, the player and the tie, the stand-in takes them, once the cards are
 * dealt the player's result comes up, and the table's rank and records show the round.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class BaijiaJobTest {

    @Test
    public void betsOnEachSideAreTakenAndTheResultRankAndRecordsShow() {
        State.User me = Backend.shared().state.createUser("Baijia Player");
        me.coins = 1000;
        VoiceChatActivity room = enter(me, Backend.shared().state.createUser("Baijia Host"), "Baijia night");
        GameRoom.pauseFrames();
        GameRoom.openGame(room, "Baccarat");
        waitInRealTime(() -> room.getSupportFragmentManager().findFragmentByTag("BJFragment") != null);
        Fragment table = room.getSupportFragmentManager().findFragmentByTag("BJFragment");
        ViewGroup coins = table.getView().findViewById(R.id.layout_bj_coins);
        View countdown = table.getView().findViewById(R.id.waitingbetparent);
        TextView seconds = table.getView().findViewById(R.id.waitingbet);
        // betting time with a few seconds left
        waitInRealTime(() -> coins.getChildCount() > 0 && countdown.getVisibility() == View.VISIBLE
                && seconds.getText().toString().matches("(?s).*\\b([4-9]|\\d\\d)s"));

        // a stake on each side (banker, player, tie): one of them wins whatever the cards are
        coins.getChildAt(0).performClick();
        TextView balance = table.getView().findViewById(R.id.tv_bj_balance);
        for (int side : new int[] {R.id.tv_bj_banker, R.id.tv_bj_player, R.id.tv_bj_draw}) {
            String left = String.valueOf(me.coins - 10);
            table.getView().findViewById(side).performClick();
            waitInRealTime(() -> left.contentEquals(balance.getText()));
        }
        assertEquals(970, me.coins);

        // the cards are dealt on the stand-in's clock; the player's result comes up over the table
        waitInRealTime(() -> table.getChildFragmentManager().findFragmentByTag("ResultFragment") != null);

        // the rank has the winner on top, the records the round played
        table.getView().findViewById(R.id.btn_bj_rank).performClick();
        waitInRealTime(() -> table.getChildFragmentManager().findFragmentByTag("BaijiaRankDialog") != null
                && Views.withText(table.getChildFragmentManager().findFragmentByTag("BaijiaRankDialog").getView(), "Baijia Player") != null);
        table.getView().findViewById(R.id.btn_bj_record).performClick();
        waitInRealTime(() -> table.getChildFragmentManager().findFragmentByTag("BaijiaRecordDialog") != null);
        RecyclerView records = table.getChildFragmentManager().findFragmentByTag("BaijiaRecordDialog").getView().findViewById(R.id.rcv_dice_record);
        waitInRealTime(() -> records.findViewHolderForAdapterPosition(0) != null);
    }
}
