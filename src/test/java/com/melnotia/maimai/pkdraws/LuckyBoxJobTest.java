/*
 * Robolectric test in which an owner opens a lucky box through the backend before a visitor with
 * no coins enters the owner's room. The room's box icon must become visible, and tapping it opens
 * a LuckyBoxFragment whose list holds three slots. Grabbing the first slot must show the reward
 * dialog and credit the visitor.
 */
package com.melnotia.maimai.pkdraws;

import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static com.melnotia.maimai.pkdraws.GoldDrawJobTest.found;
import static com.melnotia.maimai.pkdraws.GoldDrawJobTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.PkDrawsEndpoints;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.luckybox.R;
import com.melnotia.maimai.luckybox.dialog.LuckyBoxRewardResultDialog;
import com.melnotia.maimai.luckybox.master.LuckyBoxFragment;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A lucky box opened in a room: its icon shows in the room, a tap opens the panel with its
 * slots, and opening one shows the reward.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class LuckyBoxJobTest {

    @Test
    public void theRoomsBoxIconOpensTheBoxAndAGrabShowsTheReward() throws Exception {
        Backend backend = Backend.shared();
        State.User owner = backend.state.createUser("owner");
        State.User user = backend.state.createUser("boxer");
        // Starting at zero makes the final balance equal to the reward alone.
        user.coins = 0;
        // The box has 3 slots and 300 in total, and the test expects one grab to pay 100, a third
        // of it.
        PkDrawsEndpoints.openBox(backend.state, backend.im, owner.uid, owner, 3, 300);
        VoiceChatActivity room = enter(user, owner, "Box room");

        // the room's game config has its box: the icon shows, and a tap opens the panel
        View icon = room.findViewById(R.id.btn_room_luckybox);
        // The icon shows only once the room's game config with the box has loaded.
        waitFor(() -> icon.getVisibility() == View.VISIBLE);
        icon.performClick();
        // The panel is matched by class and requires a view, because it is added before its view
        // exists.
        LuckyBoxFragment panel = found(() -> {
            for (Fragment f : room.getSupportFragmentManager().getFragments()) {
                if (f instanceof LuckyBoxFragment && f.getView() != null) {
                    return (LuckyBoxFragment) f;
                }
            }
            return null;
        });
        RecyclerView slots = panel.getView().findViewById(R.id.rcv_luckybox_list);
        // Waits until the first slot has a bound view holder before reading the adapter.
        RecyclerView.ViewHolder first = found(() -> slots.findViewHolderForAdapterPosition(0));
        // One entry for each of the box's 3 slots.
        assertEquals(3, slots.getAdapter().getItemCount());

        first.itemView.findViewById(R.id.tv_item_luckybox_btn).performClick();
        // The reward dialog is registered in the room's fragment manager under its class name.
        found(() -> (LuckyBoxRewardResultDialog) room.getSupportFragmentManager().findFragmentByTag("LuckyBoxRewardResultDialog"));
        // From 0 coins, the single grab must bring exactly 100.
        assertEquals(100, user.coins);
    }
}
