/*
 * Starts HomePageActivity for a logged-in user and waits until the common, store and icon configs
 * from the Backend are readable through CacheUtil, StoreCache and AppState.
 */
package com.melnotia.home;

import static com.melnotia.launch.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.NetDataEndpoints;
import com.melnotia.backend.endpoints.WalletEndpoints;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.StoreCache;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.net.model.Icons;
import com.melnotia.maimai.utils.CacheUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/**
 * The configs the app fetches as it starts and a user is logged in: the common config (the seats'
 * block art, the leave-mic rule), the store config (the store's items by id) and the icon config.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class StartConfigsTest {

    @Test
    public void theStartFetchesTheConfigsTheAppReads() {
        State state = Backend.shared().state;
        State.User user = state.createUser("ada");
        UserSession.setUid(user.uid);
        UserSession.setToken(user.token);
        UserSession.setLastUid(user.uid);
        // Only setup runs here, so the fetches finish later and each check polls with waitFor.
        Robolectric.buildActivity(HomePageActivity.class).setup();

        // The expected value is read from the Backend's own config, so the check follows whatever
        // that config holds.
        String mushroom = state.feature(NetDataEndpoints.CommonConfigState.class).config.get("mushroomUrl").getAsString();
        waitFor(() -> mushroom.equals(CacheUtil.getCommonConfig().mushroomUrl));
        // The leave-mic rule is not polled separately because it comes with the common config that
        // the wait above saw arrive.
        assertTrue(CacheUtil.isLeaveMic());

        String ride = state.feature(WalletEndpoints.WalletState.class).equip(2, 201).get("name").getAsString();
        // The store config is ready only once both lookups return an item, and the ride name is
        // then compared.
        waitFor(() -> StoreCache.getHorseInfo(201L) != null && StoreCache.getChatBubble(401L) != null);
        assertEquals(ride, StoreCache.getHorseInfo(201L).name);

        waitFor(() -> AppState.iconConfig.get().aristocracyIcons != null);
        Map<Integer, Icons> icons = AppState.iconConfig.get().aristocracyIcons;
        // The icon config keys its aristocracy entries by integer, and the bubble image arrives as
        // a relative path.
        assertEquals("/aristocracy/5/bubble.png", icons.get(5).androidBubbleImg);
    }
}
