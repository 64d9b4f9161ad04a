/*
 * Covers two start paths. A launcher start without any session goes from the splash to a login
 * screen and finishes the splash. A MainContainerFragment hosted on its own switches child pages
 * from its bottom bar, and stops listening for events once its activity is destroyed. The page
 * helper looks up each page by its tab tag and fails naming that tag if the page is absent.
 */
package com.melnotia.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dallevex.keke.R;
import com.melnotia.maimai.KitoApplication;
import com.melnotia.maimai.base.BaseFragment;
import com.melnotia.maimai.module.launch.SplashActivity;
import com.melnotia.maimai.module.main.MainContainerFragment;
import com.melnotia.maimai.module.main.tab.helper.BottomTab;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The start (the app's Application, then the splash routes a new user to login) and the home
 * tabs switching on the bottom bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class StartAndTabsTest {

    @Test
    public void splashSendsSomeoneNotLoggedInToLogin() {
        // HomeTestApp is the configured application, so this holds only if it is a
        // KitoApplication.
        assertTrue(RuntimeEnvironment.getApplication() instanceof KitoApplication);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // No session is set in this test, and 300 ms of main-looper time lets the splash run its
        // delayed routing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        // The class name is the assert message, so a failure shows where the splash went instead.
        assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().startsWith("com.melnotia.maimai.login."));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void bottomBarSwitchesTheTabPages() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set before setup, so views created later inflate with AppTheme.
        controller.get().setTheme(R.style.AppTheme);
        FragmentActivity host = controller.setup().get();
        MainContainerFragment container = MainContainerFragment.newInstance(0);
        // commitNow attaches the container at once, and the idle that follows runs the work it
        // posted.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, container, "main").commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(page(container, BottomTab.HomeTab).isVisible());
        ViewGroup bar = container.getView().findViewById(R.id.main_bottom_bar);
        // The bar has one child per tab in getShowTabs.
        assertEquals(BottomTab.getShowTabs().size(), bar.getChildCount());

        // The test takes child 3 to be the personal tab's button and child 0 to be the home tab's.
        bar.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(container, BottomTab.PersonalTab).isVisible());
        // a page's lazy load knows it is shown on its first visit
        assertTrue(((BaseFragment) page(container, BottomTab.PersonalTab)).isFragmentVisible());
        assertFalse(page(container, BottomTab.HomeTab).isVisible());

        bar.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(container, BottomTab.HomeTab).isVisible());
        assertFalse(page(container, BottomTab.PersonalTab).isVisible());

        // the screen goes: the bar no longer listens for theme events
        controller.pause().stop().destroy();
        // The destroy call has to run first, since the bar is unregistered only as the screen
        // goes.
        assertFalse(EventBus.getDefault().isRegistered(bar));
    }

    private static Fragment page(MainContainerFragment container, BottomTab tab) {
        Fragment page = container.getChildFragmentManager().findFragmentByTag(tab.tag);
        assertNotNull(tab.tag, page);
        return page;
    }
}
