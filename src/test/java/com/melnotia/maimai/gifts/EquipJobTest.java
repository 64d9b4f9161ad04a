/*
 * Sends a piece of equipment from the room's equipment panel and checks what it costs. The sender
 * is logged in with 1000 coins, and the login-success event loads the equipment store until
 * EquipManager has items of type 1. SendEquipDialog then opens on the receiver inside a
 * TestActivity. The first grid item is clicked, then the send button. The Backend's WalletState
 * must then record a send to the receiver, and the sender's coins must fall by the item's money
 * times the count sent. waitFor polls each step that loads or answers asynchronously.
 */
package com.melnotia.maimai.gifts;

import static com.melnotia.launch.Waiting.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.google.gson.JsonObject;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.WalletEndpoints;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.AppLauncher;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.TestActivity;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.module.equip.EquipGridAdapter;
import com.melnotia.maimai.module.equip.SendEquipDialog;
import com.melnotia.maimai.module.gift.EquipManager;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/** Equipment from the stand-in's store is sent to a seat user from the room's equipment panel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class EquipJobTest {

    /**
     * Depth-first search for the first RecyclerView backed by EquipGridAdapter that is shown and
     * already has a bound holder at position 0. Hidden grids and grids with nothing bound yet are
     * skipped, so the one returned can be clicked.
     */
    private static RecyclerView equipGrid(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof EquipGridAdapter
                && view.isShown() && ((RecyclerView) view).findViewHolderForAdapterPosition(0) != null) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = equipGrid(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void equipmentSentCostsTheSender() throws Exception {
        Backend backend = Backend.shared();
        State.User sender = backend.state.createUser("dresser");
        State.User receiver = backend.state.createUser("dressed");
        sender.coins = 1000;
        UserSession.setUid(sender.uid);
        UserSession.setToken(sender.token);
        UserSession.setLastUid(sender.uid);
        // what the home page does for a logged-in user: the equipment store and config load
        AppLauncher.getInstance().onLoginSuccessEvent(null);
        // Checks both null and empty, because the store may not have answered yet.
        waitFor(() -> EquipManager.getEquipsByType(1) != null && !EquipManager.getEquipsByType(1).isEmpty());
        // The room id is set before the dialog opens.
        AppState.currentRoomId = 778;

        TestActivity room = Robolectric.buildActivity(TestActivity.class).setup().get();
        RoomUserInfo seatUser = new RoomUserInfo();
        seatUser.lUid = receiver.uid;
        seatUser.sNickName = receiver.nick;
        SendEquipDialog.newInstance(seatUser).show(room);
        // One-element arrays let the waitFor lambda hand the dialog and grid back out.
        SendEquipDialog[] panel = new SendEquipDialog[1];
        RecyclerView[] grid = new RecyclerView[1];
        waitFor(() -> {
            // The equipment dialog is looked up by the tag "SendGiftDialog".
            panel[0] = (SendEquipDialog) room.getSupportFragmentManager().findFragmentByTag("SendGiftDialog");
            return panel[0] != null && panel[0].getView() != null && (grid[0] = equipGrid(panel[0].getView())) != null;
        });
        View first = grid[0].findViewHolderForAdapterPosition(0).itemView;
        first.performClick();
        panel[0].getView().findViewById(R.id.dialog_gift_send).performClick();

        WalletEndpoints.WalletState wallet = backend.state.feature(WalletEndpoints.WalletState.class);
        waitFor(() -> !wallet.sent.isEmpty());
        JsonObject sent = wallet.sent.get(0);
        assertEquals(receiver.uid, sent.getAsJsonArray("vTids").get(0).getAsLong());
        // The price comes from the Backend's own entry for the type and id sent, not from the
        // screen.
        JsonObject item = wallet.equip(sent.get("iEquipType").getAsInt(), sent.get("iEquipId").getAsLong());
        // For example, money 120 with iEquipNum 2 leaves 1000 − 240 = 760 coins.
        assertEquals(1000 - item.get("money").getAsLong() * sent.get("iEquipNum").getAsLong(), sender.coins);
    }
}
