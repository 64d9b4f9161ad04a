/*
 * Two Robolectric tests open RechargeActivity against the backend that Backend.shared() runs in
 * this process. Each test first creates a user in the backend's state and puts its uid and token
 * into UserSession. It then builds the activity and polls with waitFor until the wanted fragment
 * has a view and the expected server data has been drawn. The first test checks the balance and
 * products, then tries a purchase; the second seeds one income record and checks the details list.
 */
package com.melnotia.maimai.wallet;

import static com.melnotia.launch.Views.toastShown;
import static com.melnotia.launch.Views.withText;
import static com.melnotia.launch.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.WalletEndpoints;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.wallet.fragment.MyIncomeFragment;
import com.melnotia.maimai.wallet.fragment.MyWalletFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;


/**
 * The wallet shows the stand-in's balance and recharge products; buying one goes to the
 * billing stand-in, which sells nothing, so the app says to try again and no coins appear.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class WalletJobTest {

    @Test
    public void walletShowsBalanceAndProducts_andAPurchaseEndsUnpaid() throws Exception {
        // The coins are written straight into the backend's user record before the activity
        // exists, so the balance the page loads should be exactly 1234.
        State.User user = Backend.shared().state.createUser("wally");
        user.coins = 1234;
        UserSession.setUid(user.uid);
        UserSession.setToken(user.token);

        RechargeActivity activity = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        // A one-element array lets the polling lambda store the fragment it finds, because a
        // lambda can only capture effectively final locals.
        MyWalletFragment[] wallet = new MyWalletFragment[1];
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof MyWalletFragment && f.getView() != null) {
                    wallet[0] = (MyWalletFragment) f;
                }
            }
            // Having the fragment's view is not enough, since the balance arrives later; polling
            // stops only once the text reads 1234.
            return wallet[0] != null
                    && "1234".contentEquals(((TextView) wallet[0].getView().findViewById(R.id.tv_mywallet_money)).getText());
        });
        assertTrue("wallet page shows the balance", wallet[0] != null);
        View page = wallet[0].getView();
        assertEquals("1234", ((TextView) page.findViewById(R.id.tv_mywallet_money)).getText().toString());

        RecyclerView products = page.findViewById(R.id.rcv_mywallet);
        // The first row must also have a view holder, because the click below needs its itemView.
        waitFor(() -> products.getAdapter() != null && products.getAdapter().getItemCount() == 3
                && products.findViewHolderForAdapterPosition(0) != null);
        assertEquals(3, products.getAdapter().getItemCount());

        // the billing stand-in connects and answers its (empty) product query on the main thread
        for (int i = 0; i < 20; i++) {
            // Twenty rounds of a 25 ms sleep give background work about half a second to post its
            // results. Each idle() then runs whatever has reached the main looper.
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        products.findViewHolderForAdapterPosition(0).itemView.performClick();
        View pay = page.findViewById(R.id.recharge_go_pay);
        // The pay button is clicked only when it is visible, so the test holds whether tapping a
        // product starts the purchase by itself or first reveals the button.
        if (pay.isShown()) {
            pay.performClick();
        }
        String tryAgain = RuntimeEnvironment.getApplication().getString(R.string.please_try_again);
        waitFor(() -> toastShown(tryAgain));
        assertTrue("the app says to try again", toastShown(tryAgain));

        // Both outcomes must hold: the backend recorded no order, and the user's coins are still
        // 1234.
        assertTrue("no store order reached the server",
                Backend.shared().state.feature(WalletEndpoints.WalletState.class).orders.isEmpty());
        assertEquals(1234, user.coins);
    }

    @Test
    public void incomeDetailsTabListsYesterdaysGifts() {
        State.User user = Backend.shared().state.createUser("earna");
        UserSession.setUid(user.uid);
        UserSession.setToken(user.token);
        // This is the current time moved back by one calendar day, which stamps the gift as
        // yesterday's income.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        JsonObject gift = Backend.shared().state.feature(WalletEndpoints.WalletState.class)
                .record(user.uid, "income", "gift 1 x1", 40);
        // The sender id and time are set on the object that record() returned; row 1 is later
        // expected to show 777 as its id.
        gift.addProperty("fromMmId", 777L);
        gift.addProperty("createTime", yesterday.getTimeInMillis());

        RechargeActivity activity = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        View[] page = new View[1];
        String details = RuntimeEnvironment.getApplication().getString(R.string.details);
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof MyIncomeFragment && f.getView() != null) {
                    page[0] = f.getView();
                }
            }
            // The details tab is found by its text, so polling also waits until that text is on
            // the page.
            return page[0] != null && withText(page[0], details) != null;
        });
        withText(page[0], details).performClick();

        // the header row holds the balances and tabs; yesterday's gift income follows it
        RecyclerView list = page[0].findViewById(R.id.income_recycler_view);
        waitFor(() -> {
            // Scrolling again on every poll makes the list create a holder for position 1, the
            // first row after the header. Until that holder exists,
            // findViewHolderForAdapterPosition returns null.
            list.scrollToPosition(1);
            return list.findViewHolderForAdapterPosition(1) != null
                    && "40".contentEquals(((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.income_item)).getText());
        });
        assertEquals("777", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.income_item_id)).getText().toString());
    }
}
