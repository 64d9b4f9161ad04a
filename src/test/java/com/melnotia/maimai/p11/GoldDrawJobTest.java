package com.melnotia.maimai.p11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.GoldDrawFragment;
import com.melnotia.maimai.ResultFragment;
import com.melnotia.maimai.TestActivity;
import com.melnotia.maimai.UserSession2;
import com.melnotia.maimai.golddraw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** Job 4: the gold draw opened from TestActivity shows the stand-in's prices, draws and shows the result. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class GoldDrawJobTest {

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        com.melnotia.launch.Waiting.waitFor(condition);
    }

    static <T> T found(Supplier<T> what) throws InterruptedException {
        Object[] got = new Object[1];
        waitFor(() -> (got[0] = what.get()) != null);
        assertNotNull(got[0]);
        @SuppressWarnings("unchecked") T t = (T) got[0];
        return t;
    }

    @Test
    public void drawFromTestActivityShowsTheResult() throws Exception {
        State.User user = Backend.shared().state.createUser("goldie");
        user.coins = 1000;
        UserSession2.setUid2(user.uid);
        UserSession2.setToken2(user.token);

        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        activity.findViewById(R.id.testbutton).performClick();
        GoldDrawFragment draw = found(() -> (GoldDrawFragment) activity.getSupportFragmentManager().findFragmentByTag("GoldDrawFragment"));
        TextView price = found(() -> draw.getView() == null ? null : draw.getView().findViewById(R.id.draw1));
        waitFor(() -> price.getText().length() > 0);
        long cost = Long.parseLong(price.getText().toString());

        draw.getView().findViewById(R.id.start5).performClick();
        Fragment result = found(() -> draw.getChildFragmentManager().findFragmentByTag("ResultFragment"));
        assertEquals(ResultFragment.class, result.getClass());
        assertEquals(1000 - cost, user.coins);
    }
}
