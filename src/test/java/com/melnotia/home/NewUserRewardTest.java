package com.melnotia.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.HomeEndpoints;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserSession2;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.module.launch.rewards.NewRewardDialog;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.NewUserRewordItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * Job 6: a new user's reward wheel, read from the stand-in, drawn once on "go"; the wheel stops on
 * the drawn sector and the dialog names that sector's bonus.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class NewUserRewardTest {

    public static class Host extends BaseActivity {
        @Override
        protected int getLayoutId() {
            return R.layout.activity_broad_msg;
        }
    }

    @Test
    public void rewardWheelDrawsOnceFromTheStandIn() throws Exception {
        State.User user = Backend.shared().state.createUser("newbie");
        UserSession2.setUid2(user.uid);
        UserSession2.setLastUid2(user.uid);
        UserSession2.setToken2(user.token);

        final NewUserRewordItem[] item = new NewUserRewordItem[1];
        MaiMaiAgent.getActivityInfo().subscribe(r -> item[0] = r.data, e -> { });
        for (int i = 0; i < 100 && item[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(item[0]);
        AppState.newUserRewardItem.set(item[0]);

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        NewRewardDialog.show(host, false);
        shadowOf(Looper.getMainLooper()).idle();
        NewRewardDialog dialog = (NewRewardDialog) host.getSupportFragmentManager()
                .findFragmentByTag(NewRewardDialog.class.getSimpleName());
        View go = dialog.getView().findViewById(R.id.gogogo);
        go.performClick();

        int expected = (int) (user.uid % Backend.shared().state.feature(HomeEndpoints.HomeState.class).rewardPercents.size());
        String percent = item[0].percentList.get(expected) + "%";
        TextView tips = dialog.getView().findViewById(R.id.tips);
        String wanted = host.getString(R.string.yournextrecharge, percent);
        for (int i = 0; i < 100 && !wanted.contentEquals(tips.getText()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertEquals(wanted, tips.getText().toString());
    }
}
