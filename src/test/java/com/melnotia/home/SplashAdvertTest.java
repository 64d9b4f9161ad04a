package com.melnotia.home;

import static com.melnotia.launch.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.google.gson.JsonObject;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.HomeEndpoints;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.module.launch.SplashActivity;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.utils.AdvertHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

/**
 * The start, someone logged in: the splash shows the advert the stand-in configured with
 * its countdown, then opens the home page, and the user's IM socket reaches the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class SplashAdvertTest {

    /**
     * The stand-in runs the advert before the app starts: the app's own fetch at its start
     * (CacheUtil.init) would otherwise store "no advert" over the test's fetch when it answers last.
     */
    @BeforeClass
    public static void anAdvertIsRunning() throws Exception {
        Backend backend = Backend.shared();
        HomeEndpoints.HomeState home = backend.state.feature(HomeEndpoints.HomeState.class);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        home.advertImage = png.toByteArray();
        JsonObject advert = new JsonObject();
        advert.addProperty("androidImg", backend.baseUrl() + "/advert/image");
        advert.addProperty("showDuration", 2);
        home.advert = advert;
    }

    @Test
    public void advertCountsDownThenALoggedInUserGoesHome() throws Exception {
        Backend backend = Backend.shared();
        State.User user = backend.state.createUser("ada");
        // what a login leaves behind
        UserSession.setUid(user.uid);
        UserSession.setLastUid(user.uid);
        UserSession.setToken(user.token);

        // what the app fetches at a start (CacheUtil.init), shown at the next one: the config is
        // stored and its image kept in the image cache
        AdvertHelper.fetchAdvertConfig();
        File images = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image_manager_disk_cache");
        waitFor(() -> AdvertHelper.loadAdvertConfig() != null && images.list((d, n) -> n.endsWith(".0")) != null
                && images.list((d, n) -> n.endsWith(".0")).length > 0);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView skip = splash.findViewById(R.id.btn_splash_skip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals("2" + splash.getString(R.string.skip), skip.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1" + splash.getString(R.string.skip), skip.getText().toString());
        assertFalse(splash.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        waitFor(() -> !backend.im.clientsOf(user.uid).isEmpty());

        // a new advert, its image cached while the app runs, shows at the next splash
        HomeEndpoints.HomeState home = backend.state.feature(HomeEndpoints.HomeState.class);
        home.advert.addProperty("androidImg", backend.baseUrl() + "/advert/image?v=2");
        AdvertHelper.fetchAdvertConfig();
        waitFor(() -> AdvertHelper.loadAdvertConfig().getAndroidImg().endsWith("v=2")
                && images.list((d, n) -> n.endsWith(".0")).length > 1);
        splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.btn_splash_skip).getVisibility());
    }
}
