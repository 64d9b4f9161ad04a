package com.melnotia.maimai.social;

import static com.melnotia.maimai.social.Steps.loggedInAs;
import static com.melnotia.maimai.social.Steps.waitFor;
import static com.melnotia.maimai.social.Steps.withText;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.LoginEndpoints;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.module.main.tab.helper.BottomTab;
import com.melnotia.maimai.module.tablive.TabLiveFragment;
import com.melnotia.maimai.ui.widget.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Live tab: the tab, opened from home's bottom bar, shows the users' activities and, on its
 * 1v1 page, the hosts taking paid 1v1 chats; a 1v1 host's own tabs, where taking paid chats needs
 * a voice card first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class LiveJobTest {

    @Test
    public void theTabShowsActivitiesAndHosts() throws Exception {
        State.User host = hostTakingOrders("Host Anna");
        Steps.post(host, "/room/host/activity/publish", "{\"topicId\":2,\"description\":\"Sing with me tonight\"}");
        HomePageActivity activity = homeWithHost("Host Anna");
        View root = activity.getWindow().getDecorView();
        // the Party page, where the users' activities are
        ((ViewPager) activity.findViewById(R.id.live_viewpager)).setCurrentItem(2);
        waitFor(() -> withText(root, "Sing with me tonight") != null);
    }

    @Test
    public void takingPaidChatsNeedsAVoiceCardFirst() throws Exception {
        hostTakingOrders("Host Bea");
        State.User me = Backend.shared().state.createUser("New Host");
        Backend.shared().state.feature(LoginEndpoints.LoginState.class).account(me.uid).singleChatHost = true;
        com.melnotia.maimai.account.Steps.signedIn(me);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        FragmentActivity activity = controller.setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new TabLiveFragment(), "live").commitNow();
        Fragment chat1v1 = activity.getSupportFragmentManager().findFragmentByTag("live").getChildFragmentManager().getFragments().get(1);
        // the 1v1 page's own tabs for a 1v1 host: hosts, my service, history
        View tabs = chat1v1.getView().findViewById(R.id.live_header);
        assertTrue(tabs.isShown());
        withText(tabs, chat1v1.getString(R.string.host_order)).performClick();
        Fragment service = chat1v1.getChildFragmentManager().getFragments().get(1);
        SwitchButton orders = service.getView().findViewById(R.id.setting_switch);
        waitFor(() -> withText(service.getView(), service.getString(R.string.x_per_minute, "10")) != null);

        switchOn(service, orders);
        waitFor(() -> service.getChildFragmentManager().findFragmentByTag("HostTipsDialog") != null);
        assertFalse(orders.isChecked());

        Steps.post(me, "/wallet/host/uploadVoice", "{\"voiceUrl\":\"/voice/2.aac\",\"voiceDuration\":4}");
        switchOn(service, orders);
        waitFor(() -> Steps.get(me, "/room/chat/single/hostList").contains("New Host"));
        assertTrue(orders.isChecked());

        // the hosts page, left while its list was loading, shows that list's hosts on the way back
        withText(tabs, chat1v1.getString(R.string.host_host)).performClick();
        View hosts = chat1v1.getChildFragmentManager().getFragments().get(0).getView();
        waitFor(() -> hosts.findViewById(R.id.live_name) != null);
    }

    /** A host taking paid 1v1 chats (a voice card first), as the host's own client does it. */
    static State.User hostTakingOrders(String name) throws Exception {
        State.User host = Backend.shared().state.createUser(name);
        Steps.post(host, "/wallet/host/uploadVoice", "{\"voiceUrl\":\"/voice/1.aac\",\"voiceDuration\":5}");
        Steps.post(host, "/room/chat/single/updateOrderSwitch", "{\"orderSwitch\":true}");
        return host;
    }

    /** Home as a new user reaches it, the Live tab opened from its bottom bar, the host on its 1v1 page. */
    static HomePageActivity homeWithHost(String host) throws Exception {
        loggedInAs(Backend.shared().state.createUser("Me"));
        // as a user who allows what home asks for
        com.melnotia.launch.AppStart.grantPermissions();
        HomePageActivity activity = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // the Live tab's pages load on this first visit
        tab(activity, BottomTab.LiveTab);
        waitFor(() -> withText(activity.getWindow().getDecorView(), host) != null);
        return activity;
    }

    /** Opens a tab from home's bottom bar. */
    static void tab(HomePageActivity home, BottomTab tab) {
        ViewGroup bar = home.findViewById(R.id.main_bottom_bar);
        bar.getChildAt(BottomTab.getShowTabs().indexOf(tab)).performClick();
    }

    /** Turns taking orders on: a tip comes before the request, and its OK sends it. */
    private static void switchOn(Fragment service, SwitchButton orders) {
        orders.performClick();
        waitFor(() -> service.getChildFragmentManager().findFragmentByTag("HostSwithDialog") != null);
        ((DialogFragment) service.getChildFragmentManager().findFragmentByTag("HostSwithDialog")).getDialog()
                .findViewById(R.id.host_switch_ok).performClick();
    }
}
