/*
 * Checks a new user's first start on the home page with permissions granted: the user's push token
 * is reported to the Backend, the reward wheel dialog opens by itself, and one press of "go" draws
 * a sector whose bonus the tips text names. A second press closes the wheel, and a recommend
 * dialog naming another user's room takes its place. The dialog helper finds each dialog by the
 * tag it was shown with, so every wait and assert depends on that tag matching the class's simple
 * name.
 */
package com.melnotia.home;

import static com.melnotia.launch.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dallevex.keke.R;
import com.google.firebase.messaging.FirebaseMessaging;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.HomeEndpoints;
import com.melnotia.backend.endpoints.NetDataEndpoints;
import com.melnotia.launch.AppStart;
import com.melnotia.launch.Views;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.module.launch.rewards.NewRewardDialog;
import com.melnotia.maimai.module.launch.rewards.RecommendDialog;
import com.melnotia.maimai.module.main.HomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A new user's start at home, permissions allowed: the push token reaches the stand-in, the
 * reward wheel read from it shows by itself and is drawn once on "go" (the wheel stops on the
 * drawn sector and the dialog names that sector's bonus), and closing it recommends users to visit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class NewUserRewardTest {

    @Test
    public void startUploadsTheTokenAndOffersTheRewardWheel() throws Exception {
        // The host and the room belong to a different user from the new user, and the final wait
        // looks for this host's name in the recommend dialog.
        State.User host = Backend.shared().state.createUser("Host Mia");
        Backend.shared().state.feature(HomeEndpoints.HomeState.class).addRoom(801, host.uid, "Mia's room", "TR", 5);
        State.User user = Backend.shared().state.createUser("newbie");
        // The session is filled before HomePageActivity is built, so its start runs with this
        // user's uid and token.
        UserSession.setUid(user.uid);
        UserSession.setLastUid(user.uid);
        UserSession.setToken(user.token);
        AppStart.grantPermissions();

        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // The Backend keeps reported tokens by uid, and the wait ends when the token stored for
        // this user equals the one the device holds.
        waitFor(() -> token.equals(Backend.shared().state.feature(NetDataEndpoints.ReportState.class).fcmTokens.get(user.uid)));
        // Both checks are needed because the dialog is added before its view is created, and the
        // view is read straight afterwards.
        waitFor(() -> dialog(home, NewRewardDialog.class) != null && dialog(home, NewRewardDialog.class).getView() != null);
        View wheel = dialog(home, NewRewardDialog.class).getView();
        wheel.findViewById(R.id.gogogo).performClick();

        // The expected sector is the uid modulo the number of percents; for example, uid 7 with 6
        // entries gives index 1.
        int expected = (int) (user.uid % Backend.shared().state.feature(HomeEndpoints.HomeState.class).rewardPercents.size());
        String wanted = home.getString(R.string.yournextrecharge,
                Backend.shared().state.feature(HomeEndpoints.HomeState.class).rewardPercents.get(expected) + "%");
        TextView tips = wheel.findViewById(R.id.tips);
        // getText returns a CharSequence, so the text is compared by content rather than with
        // equals.
        waitFor(() -> wanted.contentEquals(tips.getText()));
        // The second press on the same button comes after the draw, and the last assert shows the
        // wheel is gone afterwards.
        wheel.findViewById(R.id.gogogo).performClick();

        waitFor(() -> dialog(home, RecommendDialog.class) != null && dialog(home, RecommendDialog.class).getView() != null
                && Views.withText(dialog(home, RecommendDialog.class).getView(), "Host Mia") != null);
        assertNotNull(dialog(home, RecommendDialog.class));
        assertEquals(null, dialog(home, NewRewardDialog.class));
    }

    /**
     * Returns null while no dialog of that type is shown, which the waits above rely on.
     */
    private static DialogFragment dialog(HomePageActivity home, Class<? extends DialogFragment> type) {
        return (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }
}
