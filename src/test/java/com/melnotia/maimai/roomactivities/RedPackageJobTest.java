package com.melnotia.maimai.roomactivities;

import static com.melnotia.launch.Waiting.waitInRealTime;
import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.launch.EndpointCalls;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.betting.GameRoom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Red package: in a room a user picks the red package from the room's games list and
 * sends one; another user grabs it; the room's red package entry opens its list, and the result
 * shows who got what.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class RedPackageJobTest {

    @Test
    public void aSentRedPackageIsGrabbedAndTheRecordShowsWhoGotWhat() throws Exception {
        Backend backend = Backend.shared();
        State.User sender = backend.state.createUser("Sender");
        sender.coins = 1000;
        State.User host = backend.state.createUser("Host");
        State.User grabber = backend.state.createUser("Grabber");
        VoiceChatActivity room = enter(sender, host, "Lucky room");

        GameRoom.openGame(room, room.getString(R.string.redpack_luckygolds));
        waitInRealTime(() -> dialog(room, "RedPackageCreateDialog") != null && dialog(room, "RedPackageCreateDialog").getView() != null
                && ((RecyclerView) dialog(room, "RedPackageCreateDialog").getView().findViewById(R.id.rcv_redpack_create_peoplenum)).getAdapter().getItemCount() == 3);
        dialog(room, "RedPackageCreateDialog").getView().findViewById(R.id.btn_redpack_create_send).performClick();
        waitInRealTime(() -> sender.coins == 900);

        // another user in the room grabs it
        EndpointCalls.call(backend, "GET", "/room/effective/enter?roomId=" + host.uid, grabber.token, null);
        long packId = EndpointCalls.call(backend, "GET", "/activity/luckyGold/list?roomId=" + host.uid, grabber.token, null)
                .getAsJsonArray("data").get(0).getAsJsonObject().get("packId").getAsLong();
        EndpointCalls.call(backend, "POST", "/activity/luckyGold/draw", grabber.token,
                "{\"roomId\":" + host.uid + ",\"packId\":" + packId + "}");
        assertTrue(grabber.coins > 0);

        // the room shows its red package; the list opens from it, and a tap on the package draws and shows the records
        View entry = (View) room.findViewById(R.id.iv_redpackage_avatar).getParent();
        waitInRealTime(() -> entry.getVisibility() == View.VISIBLE);
        entry.performClick();
        waitInRealTime(() -> dialog(room, "RedPackageListDialog") != null && dialog(room, "RedPackageListDialog").getView() != null);
        RecyclerView list = dialog(room, "RedPackageListDialog").getView().findViewById(R.id.rcv_redpack_list);
        waitInRealTime(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();

        waitInRealTime(() -> dialog(room, "RedPackageResultDialog") != null && dialog(room, "RedPackageResultDialog").getView() != null);
        RecyclerView records = dialog(room, "RedPackageResultDialog").getView().findViewById(R.id.rcv_redpack_result);
        // the grabber's share is recorded, and the sender's own draw after it
        waitInRealTime(() -> records.getChildCount() == 2);
        assertEquals("Grabber", ((TextView) records.getChildAt(0).findViewById(R.id.tv_redpack_result_item_name)).getText().toString());
        assertEquals("Sender", ((TextView) records.getChildAt(1).findViewById(R.id.tv_redpack_result_item_name)).getText().toString());
        assertTrue(sender.coins > 900);
    }

    private static DialogFragment dialog(VoiceChatActivity room, String tag) {
        return (DialogFragment) room.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
