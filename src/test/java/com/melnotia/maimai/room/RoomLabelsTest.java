package com.melnotia.maimai.room;

import static com.melnotia.launch.Views.withText;
import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static com.melnotia.maimai.room.EnterRoomTest.waitFor;
import static com.melnotia.maimai.room.SeatsTest.request;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.RoomCoreEndpoints;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Room labels and sub rooms: in a party room its owner opens the right drawer to create a
 * sub room, picks its label from the room types the server offers, and the sub room made under the
 * party shows in the drawer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class RoomLabelsTest {

    @Test
    public void theOwnerMakesASubRoomWithALabel() throws Exception {
        State state = Backend.shared().state;
        State.User owner = state.createUser("Party Host");
        party(owner);
        VoiceChatActivity room = enter(owner, owner, "Party");
        waitFor(() -> "Party Host".contentEquals(((TextView) room.findViewById(R.id.seat_host).findViewById(R.id.chat_room_nick)).getText()));

        ((DrawerLayout) room.findViewById(R.id.voice_chat_drawer)).openDrawer(Gravity.END, false);
        waitFor(() -> room.findViewById(R.id.chat_room_list_create) != null
                && room.findViewById(R.id.chat_room_list_create).getVisibility() == View.VISIBLE);
        room.findViewById(R.id.chat_room_list_create).performClick();
        waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("CreateChildRoomDialog") != null
                && room.getSupportFragmentManager().findFragmentByTag("CreateChildRoomDialog").getView() != null);
        View dialog = room.getSupportFragmentManager().findFragmentByTag("CreateChildRoomDialog").getView();
        TextView label = dialog.findViewById(R.id.tv_lable);
        label.performClick();
        ListView labels = dialog.findViewById(R.id.clv_lable);
        shadowOf(Looper.getMainLooper()).idle();
        View row = labels.getChildCount() > 0 ? labels.getChildAt(0) : labels.getAdapter().getView(0, null, labels);
        ViewGroup tags = row.findViewById(R.id.ftl_second);
        // the room types the server lists (/home/getRoomType), loaded as the app starts
        TextView ktv = (TextView) tags.getChildAt(1).findViewById(R.id.tv_tag);
        waitFor(() -> "KTV".contentEquals(ktv.getText()));
        tags.getChildAt(1).performClick();
        waitFor(() -> label.getText().toString().contains("KTV"));

        ((TextView) dialog.findViewById(com.melnotia.kitolite.R.id.text_edit)).setText("Karaoke corner");
        dialog.findViewById(R.id.text_save).performClick();
        waitFor(() -> state.feature(RoomCoreEndpoints.RoomCoreState.class).rooms.values().stream()
                .anyMatch(sub -> "Karaoke corner".equals(sub.name) && sub.prid == owner.uid && sub.type == 20));
        waitFor(() -> withText(room.findViewById(R.id.chat_room_list_view), "Karaoke corner") != null);
    }

    /** The owner's room, entered, made the main room of a party (its right drawer lists the party's sub rooms). */
    public static void party(State.User owner) throws Exception {
        request(owner, "GET", "/room/effective/enter?roomId=" + owner.uid, null);
        RoomCoreEndpoints.RoomCore party = Backend.shared().state.feature(RoomCoreEndpoints.RoomCoreState.class).rooms.get(owner.uid);
        party.template = 1;
        party.prid = owner.uid;
    }
}
