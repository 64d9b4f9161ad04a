/*
 * Records a relation update on the server, posted as the fan and adding the user's uid. It then
 * logs in as the user and opens FriendShipActivity on tab 2, passing once a friendship_name view
 * shows the fan's name.
 */
package com.melnotia.maimai.account;

import static com.melnotia.maimai.account.Steps.loggedInAs;
import static com.melnotia.maimai.account.Steps.post;
import static com.melnotia.maimai.account.Steps.waitFor;

import android.content.Intent;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.module.friendship.FriendShipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Follow and fans: someone who follows the user shows up in the user's followers list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class FollowersJobTest {

    @Test
    public void aNewFollowerIsListedUnderFollowers() throws Exception {
        State state = Backend.shared().state;
        State.User me = state.createUser("Followed One");
        State.User fan = state.createUser("Bob Fan");
        // The update is posted with the fan's own uid and token, so the relation is stored from
        // the fan's side toward me.
        post(fan, "/user/relation/update", "{\"uid\":" + fan.uid + ",\"type\":3,\"addIds\":[" + me.uid + "],\"delIds\":[]}");
        // Logging in after the post means the followers page's first load already includes the
        // fan.
        loggedInAs(me);

        // tab 2: the followers page
        FriendShipActivity screen = Robolectric.buildActivity(FriendShipActivity.class,
                new Intent().putExtra("tabNum", 2)).setup().get();
        // findViewById returns the first matching row; me is a new user, so the fan is the only
        // follower it can show.
        waitFor(() -> {
            TextView name = screen.findViewById(R.id.friendship_name);
            return name != null && "Bob Fan".equals(name.getText().toString());
        });
    }
}
