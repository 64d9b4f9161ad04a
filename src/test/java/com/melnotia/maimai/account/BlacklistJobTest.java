/*
 * Drives the blacklist screen against the shared Backend. The blocking user records the block on
 * the server with a POST, then the app logs in as that user and BlackListActivity must list the
 * blocked name. Tapping the row opens an action dialog whose first item removes the entry. The
 * test then waits for the empty-list message and asks the server's relation statistic for a ban
 * count of 0.
 */
package com.melnotia.maimai.account;

import static com.melnotia.maimai.account.Steps.get;
import static com.melnotia.maimai.account.Steps.idle;
import static com.melnotia.maimai.account.Steps.loggedInAs;
import static com.melnotia.maimai.account.Steps.post;
import static com.melnotia.maimai.account.Steps.waitFor;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.module.setting.BlackListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * Blacklist: a user the account blocked is listed, and removing the entry unblocks them
 * on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class BlacklistJobTest {

    @Test
    public void aBlockedUserIsListedAndCanBeRemoved() throws Exception {
        State state = Backend.shared().state;
        State.User me = state.createUser("Blocker");
        State.User bob = state.createUser("Bob Blocked");
        // another client of the same account blocked Bob
        post(me, "/user/relation/update", "{\"uid\":" + me.uid + ",\"type\":1,\"addIds\":[" + bob.uid + "],\"delIds\":[]}");
        // Login comes after the block is stored, so the screen's first load already sees Bob.
        loggedInAs(me);

        BlackListActivity screen = Robolectric.buildActivity(BlackListActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.black_list);
        // The list fills only after the server answers, so the test polls until the first name row
        // shows Bob.
        waitFor(() -> {
            TextView name = list.findViewById(R.id.black_name);
            return name != null && "Bob Blocked".equals(name.getText().toString());
        });

        // Bob is the only entry, so child 0 is his row; the click is expected to open an
        // AlertDialog.
        list.getChildAt(0).performClick();
        idle();
        // The dialog's options are shown in a ListView; the test treats item 0 as the removal
        // action.
        ListView actions = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        actions.performItemClick(actions.getChildAt(0), 0, 0);

        // the emptied list gives its place to the "nothing is here" message
        String empty = screen.getString(R.string.nothing_is_here);
        waitFor(() -> {
            ArrayList<View> shown = new ArrayList<>();
            screen.getWindow().getDecorView().findViewsWithText(shown, empty, View.FIND_VIEWS_WITH_TEXT);
            return !shown.isEmpty();
        });
        // Confirms the server side as well: after removal, the statistic for this user reports
        // iBanNum 0.
        assertTrue(get(me, "/user/relation/statistic?uid=" + me.uid).contains("\"iBanNum\":0"));
    }
}
