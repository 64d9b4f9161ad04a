package com.melnotia.maimai.betting;

import static com.melnotia.launch.Waiting.waitInRealTime;
import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static com.melnotia.maimai.room.SeatsTest.request;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.vegetable.dialog.VegetableResultDialog;
import com.melnotia.maimai.vegetable.widget.CoinSelectLayout;
import com.melnotia.maimai.vegetable.widget.VegetableSelectLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Vegetable: the room's games list opens the game; in betting time a picked stake is
 * bet on an item once the player agrees, the stand-in takes it, when the round is drawn its result
 * comes up over the room with its winners ranked, and the panel's records show the round.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class VegetableJobTest {

    @Test
    public void aBetOnAnItemIsTakenAndTheRoundsResultAndRecordShow() throws Exception {
        State.User me = Backend.shared().state.createUser("Vegetable Player");
        me.coins = 1000;
        State.User host = Backend.shared().state.createUser("Vegetable Host");
        host.coins = 1000;
        VoiceChatActivity room = enter(me, host, "Vegetable night");
        GameRoom.pauseFrames();
        GameRoom.openGame(room, "Lucky foods");
        waitInRealTime(() -> room.findViewById(R.id.layout_vegetable_select) != null);
        RecyclerView coins = ((CoinSelectLayout) room.findViewById(R.id.layout_vegetable_coinselect)).getRecyclerView();
        RecyclerView items = ((VegetableSelectLayout) room.findViewById(R.id.layout_vegetable_select)).getSelectRecyclerView();
        View waiting = room.findViewById(R.id.layout_anim_wait);
        TextView seconds = room.findViewById(R.id.tv_wait_countdown_time);
        // betting time with a few seconds left
        waitInRealTime(() -> waiting.getVisibility() == View.VISIBLE && seconds.getText().toString().matches("([4-9]|\\d\\d)s")
                && coins.findViewHolderForAdapterPosition(0) != null && items.findViewHolderForAdapterPosition(0) != null);
        // the host stakes every item, so the round has a winner for the result's ranking
        for (int foodId = 1; foodId <= 8; foodId++) {
            request(host, "POST", "/activity/food/bet/v2", "{\"foodId\":" + foodId + ",\"amount\":10}");
        }

        coins.findViewHolderForAdapterPosition(0).itemView.performClick();
        Fragment permission = GameRoom.newest(room, "PTPowerDialog");
        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitInRealTime(() -> GameRoom.newest(room, "PTPowerDialog") != permission);
        GameRoom.newest(room, "PTPowerDialog").getView().findViewById(R.id.btn_dialog_ok).performClick();
        waitInRealTime(() -> me.coins == 990);

        // the round is drawn on the stand-in's clock; its result comes up over the room, ranking the winner
        waitInRealTime(() -> room.getSupportFragmentManager().findFragmentByTag(VegetableResultDialog.TAG) != null);
        RecyclerView ranks = room.getSupportFragmentManager().findFragmentByTag(VegetableResultDialog.TAG)
                .getView().findViewById(R.id.rcv_dice_result_rank);
        waitInRealTime(() -> ranks.findViewHolderForAdapterPosition(0) != null);

        room.findViewById(R.id.btn_vegetable_record).performClick();
        FragmentManager panel = room.getSupportFragmentManager().findFragmentById(R.id.fl_room_toplayout).getChildFragmentManager();
        waitInRealTime(() -> panel.findFragmentByTag("VegetableRecordDialog") != null);
        RecyclerView records = panel.findFragmentByTag("VegetableRecordDialog").getView().findViewById(R.id.rcv_dice_record);
        waitInRealTime(() -> records.findViewHolderForAdapterPosition(0) != null);
    }
}
