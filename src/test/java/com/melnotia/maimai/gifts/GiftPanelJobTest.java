/*
 * Covers sending a gift from a room's gift panel, and the preload of gift effects on the home
 * page. sendFirstGift is shared by the first two tests. It logs the sender in, waits for
 * GiftManager's normal gifts and sets room 777. It then opens SendGiftDialog on the receiver,
 * reads the first item's shown price, and clicks that item and send. One test checks coins,
 * diamonds and room id. Another starts with zero coins and expects the insufficient-coins toast.
 * The last adds gift 7, which has an effect, and waits for the home page to fetch its file.
 */
package com.melnotia.maimai.gifts;

import static com.melnotia.launch.Views.toastShown;
import static com.melnotia.launch.Waiting.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.NetDataEndpoints;
import com.melnotia.backend.endpoints.WalletEndpoints;
import com.melnotia.home.HomeTestApp;
import com.melnotia.launch.AppStart;
import com.melnotia.maimai.AppLauncher;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.TestActivity;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.module.gifs.GiftGridAdapter;
import com.melnotia.maimai.module.gifs.SendGiftDialog;
import com.melnotia.maimai.module.gift.GiftManager;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * In a room the gift panel opens on a seat user, a gift is picked and sent: the stand-in
 * takes its price from the sender's coins; with too few coins the app shows its message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class GiftPanelJobTest {

    /**
     * Same depth-first search as the equipment test: the first shown GiftGridAdapter grid whose
     * position 0 is already bound.
     */
    private static RecyclerView giftGrid(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof GiftGridAdapter
                && view.isShown() && ((RecyclerView) view).findViewHolderForAdapterPosition(0) != null) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = giftGrid(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Logs the sender in (the gift config loads), opens the panel on the receiver and sends the first gift; returns its price. */
    private static long sendFirstGift(State.User sender, State.User receiver) throws InterruptedException {
        UserSession.setUid(sender.uid);
        UserSession.setToken(sender.token);
        UserSession.setLastUid(sender.uid);
        // what the home page does for a logged-in user: the gift config loads
        AppLauncher.getInstance().onLoginSuccessEvent(null);
        waitFor(() -> !GiftManager.getNormalUserGifts().isEmpty());
        AppState.currentRoomId = 777;

        TestActivity room = Robolectric.buildActivity(TestActivity.class).setup().get();
        RoomUserInfo seatUser = new RoomUserInfo();
        seatUser.lUid = receiver.uid;
        seatUser.sNickName = receiver.nick;
        SendGiftDialog.show(room.getSupportFragmentManager(), seatUser);
        SendGiftDialog[] panel = new SendGiftDialog[1];
        RecyclerView[] grid = new RecyclerView[1];
        waitFor(() -> {
            panel[0] = (SendGiftDialog) room.getSupportFragmentManager().findFragmentByTag("SendGiftDialog");
            return panel[0] != null && panel[0].getView() != null && (grid[0] = giftGrid(panel[0].getView())) != null;
        });
        View first = grid[0].findViewHolderForAdapterPosition(0).itemView;
        // The price is read as shown, with grouping commas dropped: "1,200" parses as 1200.
        long price = Long.parseLong(((TextView) first.findViewById(R.id.gift_money_tv)).getText().toString().replace(",", ""));
        first.performClick();
        panel[0].getView().findViewById(R.id.dialog_gift_send).performClick();
        // The price is returned as soon as send is clicked. The callers wait on the Backend
        // themselves.
        return price;
    }

    @Test
    public void aGiftSentCostsTheSenderItsPrice() throws Exception {
        Backend backend = Backend.shared();
        State.User sender = backend.state.createUser("giver");
        State.User receiver = backend.state.createUser("taker");
        sender.coins = 1000;
        WalletEndpoints.WalletState wallet = backend.state.feature(WalletEndpoints.WalletState.class);

        long price = sendFirstGift(sender, receiver);
        // Waits until the Backend has recorded the send before reading balances.
        waitFor(() -> !wallet.sent.isEmpty());
        // With a price of 50, the sender is left with 950 coins and the receiver gains 50
        // diamonds.
        assertEquals(1000 - price, sender.coins);
        assertEquals(price, wallet.diamondsOf(receiver.uid));
        // 777 is the AppState.currentRoomId that sendFirstGift set before opening the panel.
        assertEquals(777, wallet.sent.get(0).get("lRoomId").getAsLong());
    }

    @Test
    public void tooFewCoinsShowsTheMessage() throws Exception {
        Backend backend = Backend.shared();
        State.User sender = backend.state.createUser("broke");
        State.User receiver = backend.state.createUser("someone");
        sender.coins = 0;

        // The returned price is not needed here.
        sendFirstGift(sender, receiver);
        String message = RuntimeEnvironment.getApplication().getString(R.string.room_gift_insufficient);
        // The message is looked up from the app's resources, so it matches the shown toast in any
        // locale.
        waitFor(() -> toastShown(message));
        // A send refused for lack of coins takes nothing.
        assertEquals(0, sender.coins);
    }

    @Test
    public void theHomePreloadsTheGiftEffects() throws Exception {
        Backend backend = Backend.shared();
        // a new gift, one with an effect
        NetDataEndpoints.GiftState gifts = backend.state.feature(NetDataEndpoints.GiftState.class);
        gifts.count = 7;
        gifts.effectGift = 7;
        State.User me = backend.state.createUser("viewer");
        UserSession.setUid(me.uid);
        UserSession.setToken(me.token);
        UserSession.setLastUid(me.uid);
        AppLauncher.getInstance().onLoginSuccessEvent(null);
        waitFor(() -> GiftManager.hasEffectUrl(7));

        // the home, its permissions held, preloads the effects on a background thread
        AppStart.grantPermissions();
        Robolectric.buildActivity(HomePageActivity.class).setup();
        // The Backend records each request as method and path, so the preload shows as "GET
        // /gift/7.svga".
        waitFor(() -> backend.state.requests().contains("GET /gift/7.svga"));
    }
}
