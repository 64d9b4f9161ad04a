/*
 * Tests naming a room admin. The owner enters the owner's own room, and "Listener" enters through
 * a raw request so that they are a member. openAdmins opens the member drawer and taps the manager
 * button, then builds UserManagerActivity from the intent the room started. The first row's add
 * button opens ChatRoomUsersDialog; tapping Listener there makes them admin. Finishing and
 * reopening the screen checks that the admin list comes back from the room info.
 */
package com.melnotia.maimai.roompanels;

import static com.melnotia.launch.Views.withText;
import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static com.melnotia.maimai.room.EnterRoomTest.waitFor;
import static com.melnotia.maimai.room.SeatsTest.request;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.module.chatroom.roomusermanager.UserManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job room admins: the owner opens the admin screen from the member drawer, adds a room member as
 * admin, and the admin list shows them; the room info keeps them, so the screen opened again does too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class RoomAdminsTest {

    /**
     * The owner is both the entering user and the room owner, so the manager button is available.
     */
    @Test
    public void anAdminAddedShowsInTheAdminList() throws Exception {
        State state = Backend.shared().state;
        State.User owner = state.createUser("Room Owner");
        VoiceChatActivity room = enter(owner, owner, "Managed room");
        // Listener must be in the room before the picker opens, or the member list would not
        // contain them.
        request(state.createUser("Listener"), "GET", "/room/effective/enter?roomId=" + owner.uid, null);

        FragmentActivity admins = openAdmins(room);
        RecyclerView list = admins.findViewById(R.id.chat_room_user_list);
        // Position 0 is the row that holds the add-admin button.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_add_admin).performClick();
        // The members load after the dialog shows, so the wait lasts until Listener's name is
        // present.
        waitFor(() -> {
            DialogFragment users = (DialogFragment) admins.getSupportFragmentManager().findFragmentByTag("ChatRoomUsersDialog");
            return users != null && users.getView() != null && withText(users.getView(), "Listener") != null;
        });
        ListView members = admins.getSupportFragmentManager().findFragmentByTag("ChatRoomUsersDialog").getView()
                .findViewById(R.id.chat_room_user_list);
        // Only the child views currently laid out are scanned; every matching row is clicked, with
        // its index used as both the position and the id.
        for (int i = 0; i < members.getChildCount(); i++) {
            if (withText(members.getChildAt(i), "Listener") != null) {
                members.performItemClick(members.getChildAt(i), i, i);
            }
        }
        // list belongs to the admin screen, not the picker, so this confirms the admin was added.
        waitFor(() -> withText(list, "Listener") != null);

        // the admin screen opened again shows the admin the room info now holds
        admins.finish();
        // A new UserManagerActivity is built from a newly started intent, so its list has to come
        // from the room info.
        RecyclerView again = openAdmins(room).findViewById(R.id.chat_room_user_list);
        waitFor(() -> withText(again, "Listener") != null);
    }

    /** The owner opens the member drawer and taps its manager button. */
    private static FragmentActivity openAdmins(VoiceChatActivity room) {
        ((DrawerLayout) room.findViewById(R.id.voice_chat_drawer)).openDrawer(Gravity.START, false);
        // One-element arrays let the lambdas store what they find, because lambdas can only
        // capture effectively final locals.
        View[] manager = new View[1];
        waitFor(() -> (manager[0] = room.findViewById(R.id.text_chat_room_user_manager)) != null
                && manager[0].getVisibility() == View.VISIBLE);
        manager[0].performClick();
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so intents for other activities
        // are dropped while the loop waits for UserManagerActivity.
        waitFor(() -> (started[0] = shadowOf((Activity) room).getNextStartedActivity()) != null
                && UserManagerActivity.class.getName().equals(started[0].getComponent().getClassName()));
        // setup() takes the activity through create, start and resume so that its views exist.
        return Robolectric.buildActivity(UserManagerActivity.class, started[0]).setup().get();
    }
}
