package com.melnotia.maimai.p11;

import static com.melnotia.maimai.p11.GoldDrawJobTest.found;
import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.PkDrawsEndpoints;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.TestActivity;
import com.melnotia.maimai.UserSession2;
import com.melnotia.maimai.browser.ComponentLauncher;
import com.melnotia.maimai.luckybox.R;
import com.melnotia.maimai.luckybox.dialog.LuckyBoxRewardResultDialog;
import com.melnotia.maimai.luckybox.master.LuckyBoxFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 3: a lucky box opened in the room: the panel lists its slots, opening one shows the reward. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class LuckyBoxJobTest {

    @Test
    public void openABoxShowsTheReward() throws Exception {
        Backend backend = Backend.shared();
        State.User owner = backend.state.createUser("owner");
        State.User user = backend.state.createUser("boxer");
        user.coins = 0;
        long roomId = 4242;
        PkDrawsEndpoints.openBox(backend.state, backend.im, roomId, owner, 3, 300);
        UserSession2.setUid2(user.uid);
        UserSession2.setToken2(user.token);
        AppState.startTimeMs = roomId;

        TestActivity room = Robolectric.buildActivity(TestActivity.class).setup().get();
        FrameLayout top = new FrameLayout(room);
        top.setId(R.id.fl_room_toplayout);
        room.addContentView(top, new FrameLayout.LayoutParams(-1, -1));
        ComponentLauncher.initLuckyBox(room, true);
        ComponentLauncher.toggleLuckyBox();
        LuckyBoxFragment panel = found(() -> {
            for (Fragment f : room.getSupportFragmentManager().getFragments()) {
                if (f instanceof LuckyBoxFragment && f.getView() != null) {
                    return (LuckyBoxFragment) f;
                }
            }
            return null;
        });
        RecyclerView slots = panel.getView().findViewById(R.id.rcv_luckybox_list);
        RecyclerView.ViewHolder first = found(() -> slots.findViewHolderForAdapterPosition(0));
        assertEquals(3, slots.getAdapter().getItemCount());

        first.itemView.findViewById(R.id.tv_item_luckybox_btn).performClick();
        found(() -> (LuckyBoxRewardResultDialog) room.getSupportFragmentManager().findFragmentByTag("LuckyBoxRewardResultDialog"));
        assertEquals(100, user.coins);
    }
}
