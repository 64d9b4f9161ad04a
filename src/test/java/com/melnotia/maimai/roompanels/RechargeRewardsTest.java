/*
 * Tests the room's total-recharge rewards with two seeded tiers and a recharged total of 1200 for
 * the guest. The guest opens TotalRechargeDialog from the bottom recharge icon in another user's
 * room. Progress reads recharged/amount with the count capped at the tier amount: 1200 shows as
 * 1000/1000 for the 1000 tier and as 1200/5000 for the 5000 tier. Only the reached tier can be
 * drawn.
 */
package com.melnotia.maimai.roompanels;

import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static com.melnotia.maimai.room.EnterRoomTest.waitFor;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.RoomPanelsEndpoints;
import com.melnotia.home.HomeTestApp;
import com.melnotia.launch.Views;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job recharge rewards: the room's icon opens the rewards; one recharged for is drawn, one not yet is not. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class RechargeRewardsTest {

    /**
     * All backend data is seeded before enter, so the room reads it on entry.
     */
    @Test
    public void aGuestDrawsTheRewardRechargedFor() {
        State state = Backend.shared().state;
        RoomPanelsEndpoints.PanelsState panels = state.feature(RoomPanelsEndpoints.PanelsState.class);
        panels.tiers.add(tier(11, 1000, "Silver frame"));
        panels.tiers.add(tier(12, 5000, "Gold frame"));
        panels.offerType = 1;
        State.User me = state.createUser("Recharger");
        // A total of 1200 lies between the thresholds 1000 and 5000, so exactly tier 11 is
        // reached.
        panels.recharged.put(me.uid, 1200L);

        VoiceChatActivity room = enter(me, state.createUser("Room Owner"), "Reward room");
        View icon = room.findViewById(R.id.iv_bottom_first_recharge);
        // The icon is tapped only once it is visible.
        waitFor(() -> icon.getVisibility() == View.VISIBLE);
        icon.performClick();

        FragmentManager fragments = room.getSupportFragmentManager();
        waitFor(() -> fragments.findFragmentByTag("TotalRechargeDialog") != null
                && fragments.findFragmentByTag("TotalRechargeDialog").getView() != null);
        RecyclerView list = fragments.findFragmentByTag("TotalRechargeDialog").getView().findViewById(R.id.recycler_view);
        // Both progress labels must appear, which proves both tiers were loaded before the draw.
        waitFor(() -> Views.withText(list, "1000/1000") != null && Views.withText(list, "1200/5000") != null);
        Views.withText(list, "Tasks get").performClick();

        waitFor(() -> Views.withText(list, "Tasks got") != null);
        // The backend records a drawn reward under the key "uid:configId", here the guest's uid
        // followed by ":11".
        assertNotNull(panels.taken.get(me.uid + ":11"));
        // the second still asks for a recharge
        assertNotNull(Views.withText(list, "Recharge"));
    }

    /**
     * Only configId, amount and rewardName are set; every other Tier field keeps its default.
     */
    private static RoomPanelsEndpoints.Tier tier(long id, long amount, String name) {
        RoomPanelsEndpoints.Tier t = new RoomPanelsEndpoints.Tier();
        t.configId = id;
        t.amount = amount;
        t.rewardName = name;
        return t;
    }
}
