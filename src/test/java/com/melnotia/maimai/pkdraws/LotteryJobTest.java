package com.melnotia.maimai.pkdraws;

import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static com.melnotia.maimai.pkdraws.GoldDrawJobTest.found;
import static com.melnotia.maimai.pkdraws.GoldDrawJobTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.PkDrawsEndpoints;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.browser.ComponentLauncher;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.lottery.R;
import com.melnotia.maimai.lottery.fragment.LotteryDialogFragment;
import com.melnotia.maimai.lottery.fragment.ResultDialogFragment;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.betting.GameRoom;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The lottery panel, opened from the room's games list, draws ten times; with too few coins it offers a recharge. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class LotteryJobTest {

    /** Opens the lottery from the games list of a room the user is in. */
    private static LotteryDialogFragment open(State.User user) throws InterruptedException {
        VoiceChatActivity room = enter(user, Backend.shared().state.createUser("Lottery host"), "Lottery room");
        GameRoom.openGame(room, "Room lottery");
        return found(() -> {
            for (Fragment f : room.getSupportFragmentManager().getFragments()) {
                if (f instanceof LotteryDialogFragment && f.getView() != null) {
                    return (LotteryDialogFragment) f;
                }
            }
            return null;
        });
    }

    /** Leaving the room closes its lottery panel. */
    @After
    public void leaveRoom() {
        ComponentLauncher.closeLottery();
    }

    @Test
    public void drawTenShowsThePrizes() throws Exception {
        State.User user = Backend.shared().state.createUser("lucky");
        user.coins = 500;
        LotteryDialogFragment lottery = open(user);
        TextView amount = lottery.getView().findViewById(R.id.amount);
        waitFor(() -> "500".contentEquals(amount.getText()));
        assertEquals("500", amount.getText().toString());

        lottery.getView().findViewById(R.id.draw10).performClick();
        ResultDialogFragment result = found(() -> (ResultDialogFragment) lottery.getChildFragmentManager().findFragmentByTag("ResultDialogFragment"));
        assertEquals(500 - 10 * PkDrawsEndpoints.LOTTERY_PRICE, user.coins);
        assertEquals(String.valueOf(user.coins), amount.getText().toString());
    }

    @Test
    public void tooFewCoinsOffersARecharge() throws Exception {
        State.User user = Backend.shared().state.createUser("poor");
        user.coins = 5;
        LotteryDialogFragment lottery = open(user);
        waitFor(() -> lottery.getGoldInfo() != null);
        lottery.getView().findViewById(R.id.draw1).performClick();
        PTPowerDialog dialog = found(() -> {
            for (Fragment f : lottery.requireActivity().getSupportFragmentManager().getFragments()) {
                if (f instanceof PTPowerDialog && f.getView() != null) {
                    return (PTPowerDialog) f;
                }
            }
            return null;
        });
        TextView content = dialog.getView().findViewById(R.id.tv_dialog_content);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Insufficient_golds_recharge_now),
                content.getText().toString());
        assertEquals(5, user.coins);
    }
}
