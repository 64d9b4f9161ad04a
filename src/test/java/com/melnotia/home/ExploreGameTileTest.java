package com.melnotia.home;

import static com.melnotia.launch.Waiting.waitInRealTime;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.google.gson.JsonObject;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.HomeEndpoints;
import com.melnotia.backend.endpoints.RoomCoreEndpoints;
import com.melnotia.launch.EndpointCalls;
import com.melnotia.launch.Views;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.bigwinner.floatview.BigWinFloatView;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.net.model.home.ExploreGameConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job (explore games): the big winner tile of the home's explore page enters the room where a big
 * winner game is open; the game's float view shows there and its panel opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class ExploreGameTileTest {

    @Test
    public void theBigWinnerTileEntersTheRoomWhereItRuns() throws Exception {
        Backend backend = Backend.shared();
        State.User host = backend.state.createUser("Host");
        EndpointCalls.call(backend, "GET", "/room/effective/enter?roomId=" + host.uid, host.token, null);
        EndpointCalls.call(backend, "POST", "/activity/game/bigwinner/create", host.token, "{\"consumeAmount\":100}");
        JsonObject tile = new JsonObject();
        tile.addProperty("gameType", ExploreGameConfig.TYPE_BIGWIN);
        backend.state.feature(HomeEndpoints.HomeState.class).exploreGames.add(tile);
        State.User me = backend.state.createUser("Player");
        // what a login leaves behind
        UserSession.setUid(me.uid);
        UserSession.setLastUid(me.uid);
        UserSession.setToken(me.token);

        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        Views.withText(home.findViewById(R.id.main_indicator), home.getString(R.string.explore)).performClick();
        RecyclerView explore = home.findViewById(R.id.rcv_game);
        // the two fixed entries lead, then the stand-in's
        waitInRealTime(() -> explore.getAdapter().getItemCount() == 3 && explore.findViewHolderForAdapterPosition(2) != null);
        // home's IM login has connected before the user taps
        waitInRealTime(() -> !backend.im.clientsOf(me.uid).isEmpty());
        explore.findViewHolderForAdapterPosition(2).itemView.performClick();
        waitInRealTime(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // the network comes back as the room screen opens: the IM reconnects and joins the channel
        // of the room being entered before the room has been entered
        ConnectivityManager network = home.getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(network).setActiveNetworkInfo(wifi);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitInRealTime(() -> backend.im.clientsOf(me.uid).stream().anyMatch(c -> c.roomId == host.uid));
        VoiceChatActivity room = Robolectric.buildActivity(VoiceChatActivity.class, intent).setup().get();

        waitInRealTime(() -> BigWinFloatView.Companion.getInstance().getMagnetView() != null
                && BigWinFloatView.Companion.getInstance().getMagnetView().getRootView() == room.getWindow().getDecorView());
        assertEquals(Long.valueOf(host.uid), backend.state.feature(RoomCoreEndpoints.RoomCoreState.class).currentRoom.get(me.uid));
        // the tile's game opens by itself in that room
        waitInRealTime(() -> room.getSupportFragmentManager().findFragmentByTag("BigWinnerDialog") != null);
    }
}
