package com.melnotia.maimai.p12;

import static com.melnotia.maimai.p12.GameRoom.loggedInAs;
import static com.melnotia.maimai.p12.GameRoom.waitFor;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.browser.VegetableComponentUtils;
import com.melnotia.maimai.vegetable.dialog.VegetableResultDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job P12.4 (vegetable): the room opens the game over the component bus and, when the
 * stand-in's round is drawn, its result comes up over the room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class VegetableJobTest {

    @Test
    public void theVegetablePanelOpensAndTheRoundsResultShows() {
        State.User me = Backend.shared().state.createUser("Vegetable Player");
        loggedInAs(me);
        GameRoom room = Robolectric.buildActivity(GameRoom.class).setup().get();

        VegetableComponentUtils.Companion.initVegetable(room);
        VegetableComponentUtils.Companion.openVegetable();
        waitFor(10, () -> room.findViewById(R.id.layout_vegetable_select) != null);

        waitFor(45, () -> room.getSupportFragmentManager().findFragmentByTag(VegetableResultDialog.TAG) != null);
    }
}
