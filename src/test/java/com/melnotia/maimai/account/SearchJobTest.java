/*
 * Checks user search by name. Two backend users are made and one becomes the session. The search
 * screen's user-search fragment is picked from its attached fragments, and a lowercase query is
 * submitted through the keyboard's search action. The test then waits for a result row showing the
 * other user's exact name.
 */
package com.melnotia.maimai.account;

import static com.melnotia.maimai.account.Steps.idle;
import static com.melnotia.maimai.account.Steps.loggedInAs;
import static com.melnotia.maimai.account.Steps.waitFor;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.module.search.SearchActivity;
import com.melnotia.maimai.module.search.SearchFriendFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A logged-in user searches users by name and sees the match in the result list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class SearchJobTest {

    @Test
    public void searchingUsersByNameShowsTheMatch() {
        State state = Backend.shared().state;
        loggedInAs(state.createUser("Searcher"));
        // The user the query should find; the query typed below differs in case, so the test
        // passes only if the search ignores case.
        state.createUser("Alice Search");

        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        idle();
        // Stays null if no SearchFriendFragment is attached, and getView below would then throw;
        // if several are attached, the last one wins.
        Fragment users = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchFriendFragment) {
                users = f;
            }
        }
        EditText edit = users.getView().findViewById(R.id.search_edt);
        edit.setText("alice search");
        // Fires the IME search action on the field directly, as the keyboard's search key would.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        RecyclerView list = users.getView().findViewById(R.id.search_result);
        waitFor(() -> {
            // findViewById returns the first matching view in the list, so only the top result
            // row's name is checked.
            TextView name = list.findViewById(R.id.search_user_name);
            return name != null && "Alice Search".equals(name.getText().toString());
        });
    }
}
