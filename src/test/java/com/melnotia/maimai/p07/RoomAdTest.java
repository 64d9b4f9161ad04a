package com.melnotia.maimai.p07;

import static com.melnotia.maimai.p07.EnterRoomTest.enter;
import static com.melnotia.maimai.p07.EnterRoomTest.waitFor;

import android.view.View;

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

/** Job 4 (room ads): a banner the server runs now shows in the room's ad slot. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class RoomAdTest {

    @Test
    public void aRunningBannerShowsInTheRoom() {
        State state = Backend.shared().state;
        long now = System.currentTimeMillis() / 1000;
        JsonObject banner = new JsonObject();
        banner.addProperty("imgUrl", Backend.shared().baseUrl() + "/advert/image");
        banner.addProperty("startTime", now - 60);
        banner.addProperty("endTime", now + 3600);
        state.feature(RoomCoreEndpoints.RoomCoreState.class).banners.add(banner);
        VoiceChatActivity room = enter(state.createUser("Guest"), state.createUser("Room Owner"), "Ad room");

        waitFor(() -> room.getSupportFragmentManager().getFragments().stream()
                .flatMap(f -> f.getChildFragmentManager().getFragments().stream())
                .anyMatch(f -> "RoomAdFragment".equals(f.getTag()) && f.getView() != null
                        && f.getView().getVisibility() == View.VISIBLE));
    }
}
