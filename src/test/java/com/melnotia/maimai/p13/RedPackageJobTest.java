package com.melnotia.maimai.p13;

import static com.melnotia.maimai.p12.GameRoom.loggedInAs;
import static com.melnotia.maimai.p12.GameRoom.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.browser.RedPackageComponentUtils;
import com.melnotia.maimai.p12.GameRoom;
import com.melnotia.maimai.redpackage.RedPackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job P13.1 (red package): in a room one user sends a red package from the create dialog, another
 * grabs it from the room's list, and the result shows who got what.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class RedPackageJobTest {

    @Test
    public void aSentRedPackageIsGrabbedAndTheRecordShowsWhoGotWhat() {
        State.User sender = Backend.shared().state.createUser("Sender");
        sender.coins = 1000;
        State.User grabber = Backend.shared().state.createUser("Grabber");
        AppState.startTimeMs = 9701;
        loggedInAs(sender);
        GameRoom room = Robolectric.buildActivity(GameRoom.class).setup().get();
        RedPackageComponentUtils.Companion.initRedPackage(room, room.findViewById(R.id.fl_room_toplayout));

        RedPackageComponentUtils.Companion.createRedPackage();
        waitFor(10, () -> dialog(room, "RedPackageCreateDialog") != null
                && ((RecyclerView) dialog(room, "RedPackageCreateDialog").getView().findViewById(R.id.rcv_redpack_create_peoplenum)).getAdapter().getItemCount() == 3);
        dialog(room, "RedPackageCreateDialog").getView().findViewById(R.id.btn_redpack_create_send).performClick();
        waitFor(10, () -> sender.coins == 900);

        // the other user is in the room: the room's red packages are fetched and listed
        RedPackageComponentUtils.Companion.clearRedPackage();
        loggedInAs(grabber);
        RedPackageComponentUtils.Companion.initRedPackage(room, room.findViewById(R.id.fl_room_toplayout));
        waitFor(10, () -> RedPackageManager.Companion.getInstance().getRedPackageList().size() == 1);
        RedPackageComponentUtils.Companion.openRedPackage();
        waitFor(10, () -> dialog(room, "RedPackageListDialog") != null);
        RecyclerView list = dialog(room, "RedPackageListDialog").getView().findViewById(R.id.rcv_redpack_list);
        waitFor(10, () -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();

        waitFor(10, () -> dialog(room, "RedPackageResultDialog") != null);
        RecyclerView records = dialog(room, "RedPackageResultDialog").getView().findViewById(R.id.rcv_redpack_result);
        waitFor(10, () -> records.getChildCount() == 1);
        // the one who drew is recorded, paid a share of the 100 sent (the sender's coins untouched)
        String who = ((TextView) records.getChildAt(0).findViewById(R.id.tv_redpack_result_item_name)).getText().toString();
        assertEquals("Grabber", who);
        assertEquals(900, sender.coins);
        assertTrue(grabber.coins > 0);
        RedPackageComponentUtils.Companion.clearRedPackage();
    }

    private static DialogFragment dialog(GameRoom room, String tag) {
        return (DialogFragment) room.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
