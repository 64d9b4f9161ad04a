/*
 * Puts one banner whose time window covers the present into the backend, enters a room, and waits
 * until a visible RoomAdFragment pages exactly one banner. The shown helper finds that fragment by
 * walking the fragment tree, including each fragment's child fragment manager.
 */
package com.melnotia.maimai.room;

import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static com.melnotia.maimai.room.EnterRoomTest.waitFor;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.dallevex.keke.R;
import com.google.gson.JsonObject;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.RoomCoreEndpoints;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Room ads: a banner the server runs now shows in the room's ad slot. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class RoomAdTest {

    @Test
    public void aRunningBannerShowsInTheRoom() {
        State state = Backend.shared().state;
        // Epoch seconds, the unit the start and end times below are given in; the window runs from
        // 60 s ago to an hour ahead.
        long now = System.currentTimeMillis() / 1000;
        JsonObject banner = new JsonObject();
        // The image is served by the test backend itself.
        banner.addProperty("imgUrl", Backend.shared().baseUrl() + "/advert/image");
        banner.addProperty("startTime", now - 60);
        banner.addProperty("endTime", now + 3600);
        state.feature(RoomCoreEndpoints.RoomCoreState.class).banners.add(banner);
        VoiceChatActivity room = enter(state.createUser("Guest"), state.createUser("Room Owner"), "Ad room");

        // the ad slot shows, its banner paging the one running banner
        waitFor(() -> {
            View ad = shown(room.getSupportFragmentManager(), "RoomAdFragment");
            if (ad == null) {
                return false;
            }
            // The banner view's first child is taken as its ViewPager; an adapter count of 1 means
            // the one running banner.
            ViewPager pages = (ViewPager) ((ViewGroup) ad.findViewById(R.id.banner_roombanner)).getChildAt(0);
            return pages.getAdapter() != null && pages.getAdapter().getCount() == 1;
        });
    }

    /** The shown view of the fragment of this tag, at any depth, or null. */
    static View shown(FragmentManager fragments, String tag) {
        // Depth first: each fragment is checked before its own children, and the first match in
        // list order is returned.
        for (Fragment f : fragments.getFragments()) {
            // A fragment with the tag but no view or a hidden view is passed over, though its
            // children are still searched.
            if (tag.equals(f.getTag()) && f.getView() != null && f.getView().getVisibility() == View.VISIBLE) {
                return f.getView();
            }
            View child = shown(f.getChildFragmentManager(), tag);
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
