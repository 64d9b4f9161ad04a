/*
 * Puts one gold package tier into the backend's room panels state, priced at 100 coins with a
 * limit of two, and gives the buyer 150 coins. The buyer then enters a room and opens
 * GoldPackageDialog from the bottom icon. The first buy passes through a confirming OKDialog and
 * leaves 50 coins. The second buy is short of coins and ends on the recharge offer with the
 * balance unchanged. The shown helper decides when a tagged dialog is really on screen with its
 * view built.
 */
package com.melnotia.maimai.roompanels;

import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static com.melnotia.maimai.room.EnterRoomTest.waitFor;
import static org.junit.Assert.assertEquals;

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

/**
 * Job gold package: while the stand-in runs gold packages the room shows their icon; a package is bought with coins,
 * and too few coins offer a recharge instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class GoldPackageTest {

    @Test
    public void aGuestBuysAGoldPackageWhileTheCoinsLast() {
        State state = Backend.shared().state;
        // The tier is added and offerType is set before the room is entered, so both are in place
        // when the room loads its panels.
        RoomPanelsEndpoints.PanelsState panels = state.feature(RoomPanelsEndpoints.PanelsState.class);
        RoomPanelsEndpoints.Tier pack = new RoomPanelsEndpoints.Tier();
        pack.configId = 7;
        pack.amount = 500;
        pack.buyAmount = 100;
        pack.limitQuantity = 2;
        pack.rewardName = "Rose pack";
        panels.tiers.add(pack);
        panels.offerType = 2;
        State.User me = state.createUser("Buyer");
        // 150 coins cover one buy at 100 but not a second: 150 − 100 leaves 50, which is short of
        // 100.
        me.coins = 150;

        VoiceChatActivity room = enter(me, state.createUser("Room Owner"), "Offer room");
        View icon = room.findViewById(R.id.iv_bottom_first_recharge);
        waitFor(() -> icon.getVisibility() == View.VISIBLE);
        icon.performClick();

        FragmentManager fragments = room.getSupportFragmentManager();
        waitFor(() -> shown(fragments, "GoldPackageDialog"));
        DialogFragment dialog = (DialogFragment) fragments.findFragmentByTag("GoldPackageDialog");
        RecyclerView list = dialog.getView().findViewById(R.id.recycler_view);
        waitFor(() -> Views.withText(list, "Room frenzy buy(0/2)") != null && Views.withText(list, "Rose pack") != null);
        // asked first (with "don't ask again" ticked): spend 100 coins
        Views.withText(list, "Room frenzy buy(0/2)").performClick();
        // The confirmation is a child of the package dialog, so it is looked up in that dialog's
        // child fragment manager, not in the activity's.
        FragmentManager inner = dialog.getChildFragmentManager();
        waitFor(() -> shown(inner, "OKDialog"));
        inner.findFragmentByTag("OKDialog").getView().findViewById(R.id.host_switch_ok).performClick();
        // The counter changing from 0/2 to 1/2 shows that the purchase went through; coins are
        // read straight from the backend's user object.
        waitFor(() -> Views.withText(list, "Room frenzy buy(1/2)") != null);
        assertEquals(50, me.coins);

        // the second, bought at once, is refused: the user is offered the recharge page, and keeps the coins
        Views.withText(list, "Room frenzy buy(1/2)").performClick();
        // The recharge offer is searched for by its text in every activity fragment that has a
        // view, not under a fixed tag.
        waitFor(() -> fragments.getFragments().stream().anyMatch(f -> f.getView() != null
                && Views.withText(f.getView(), "Insufficient golds recharge now") != null));
        assertEquals(50, me.coins);
    }

    /**
     * A fragment can be found by its tag before its dialog exists or is showing. Requiring the
     * dialog, its showing state and a built view keeps the test from clicking into a dialog that
     * is not ready.
     */
    private static boolean shown(FragmentManager fragments, String tag) {
        DialogFragment dialog = (DialogFragment) fragments.findFragmentByTag(tag);
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing() && dialog.getView() != null;
    }
}
