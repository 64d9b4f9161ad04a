/*
 * Runs the exchange page against Backend.shared() state. It seeds a user with 5 coins and 150
 * diamonds, opens ExchangeActivity in that user's session and exchanges one product through the
 * confirm dialog. The pages fill in asynchronously, so each step uses waitFor until the fragment,
 * row or text it needs exists, and only then reads it. shown finds fragments whose view has been
 * created, which is how both the exchange fragment and the confirm dialog are reached. The test
 * ends by opening RechargeDetailActivity to see the exchange listed.
 */
package com.melnotia.maimai.wallet;

import static com.melnotia.launch.Waiting.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.WalletEndpoints;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.wallet.fragment.MyExchangeGoldsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/** Diamonds earned from gifts are exchanged for coins on the exchange page; the details list it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class ExchangeJobTest {

    /**
     * Returns the first fragment of the given type whose view exists, or null; a fragment that is
     * added but not yet inflated is skipped, so callers can read its views at once.
     */
    private static <T extends Fragment> T shown(androidx.fragment.app.FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    @Test
    public void diamondsBecomeCoins() throws Exception {
        State.User user = Backend.shared().state.createUser("earner");
        user.coins = 5;
        WalletEndpoints.WalletState wallet = Backend.shared().state.feature(WalletEndpoints.WalletState.class);
        wallet.diamonds.put(user.uid, 150L);
        // The session is set before the activity is built, so the page opens as this user.
        UserSession.setUid(user.uid);
        UserSession.setToken(user.token);

        // what the income page's exchange button starts
        ExchangeActivity activity = Robolectric.buildActivity(ExchangeActivity.class).setup().get();
        waitFor(() -> shown(activity.getSupportFragmentManager(), MyExchangeGoldsFragment.class) != null);
        View page = shown(activity.getSupportFragmentManager(), MyExchangeGoldsFragment.class).getView();
        RecyclerView list = page.findViewById(R.id.income_recycler_view);
        // row 0 is the balances header, then the products
        waitFor(() -> list.getAdapter().getItemCount() == 4 && list.findViewHolderForAdapterPosition(2) != null);
        TextView diamonds = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.diamonds_text);
        assertEquals("150", diamonds.getText().toString());

        View row = list.findViewHolderForAdapterPosition(2).itemView;
        // The product at position 2 costs 100 diamonds.
        assertEquals("100", ((TextView) row.findViewById(R.id.ex_dia)).getText().toString());
        row.findViewById(R.id.ex_ex).performClick();
        // A one-element array holds the dialog because the lambda cannot assign a local variable.
        PTPowerDialog[] confirm = new PTPowerDialog[1];
        waitFor(() -> (confirm[0] = shown(activity.getSupportFragmentManager(), PTPowerDialog.class)) != null);
        confirm[0].getView().findViewById(R.id.btn_dialog_ok).performClick();

        TextView golds = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.golds_text);
        // Waits until the header shows 105 coins, the 5 seeded plus the 100 gained; the backend
        // then holds 150 - 100 = 50 diamonds.
        waitFor(() -> "105".contentEquals(golds.getText()));
        assertEquals(105, user.coins);
        assertEquals(50L, wallet.diamondsOf(user.uid));
        // The diamonds TextView read earlier now shows 50, so the header row was updated in place.
        assertEquals("50", diamonds.getText().toString());

        // the wallet's details list the exchange
        RechargeDetailActivity details = Robolectric.buildActivity(RechargeDetailActivity.class).setup().get();
        RecyclerView[] rows = new RecyclerView[1];
        // The list is looked up inside the condition because the details layout may not exist
        // until the wait passes.
        waitFor(() -> (rows[0] = details.findViewById(R.id.rcv_recharge_detail)) != null
                && rows[0].findViewHolderForAdapterPosition(0) != null);
        View exchanged = rows[0].findViewHolderForAdapterPosition(0).itemView;
        // The entry at position 0 is the exchange, shown as +100.
        assertEquals("+100", ((TextView) exchanged.findViewById(R.id.tv_wallet_detail_amount)).getText().toString());
    }
}
