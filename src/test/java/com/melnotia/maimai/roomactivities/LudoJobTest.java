package com.melnotia.maimai.roomactivities;

import static com.melnotia.launch.Waiting.waitInRealTime;
import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.google.gson.JsonObject;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.HomeEndpoints;
import com.melnotia.home.HomeTestApp;
import com.melnotia.launch.Views;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.ludo.floatview.LudoFloatView;
import com.melnotia.maimai.ludo.fragment.LudoJoinFragment;
import com.melnotia.maimai.ludo.square.LudoSquareActivity;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.betting.GameRoom;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.net.model.home.ExploreGameConfig;
import com.melnotia.maimai.net.model.jce.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Ludo: the room owner picks the ludo from the room's games list and creates a game
 * (the panel turns to the game's page), closing the panel leaves the float view over the room, and
 * the ludo square, opened from the home's explore games, lists the game.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class LudoJobTest {

    @Test
    public void aGameCreatedInTheRoomFloatsAndIsListed() {
        State.User host = Backend.shared().state.createUser("Host");
        UserInfo me = new UserInfo();
        me.lUid = host.uid;
        AppState.userInfo.set(me);
        VoiceChatActivity room = enter(host, host, "Ludo room");

        GameRoom.openGame(room, room.getString(R.string.ludo));
        waitInRealTime(() -> shown(room, "LudoDialog") != null && page(room) != null && page(room).getView() != null);
        page(room).getView().findViewById(R.id.btn_create).performClick();
        // a free game (the first stake offered): created at once for the owner
        waitInRealTime(() -> page(room) instanceof LudoJoinFragment && page(room).getView() != null);

        // the back key closes the panel
        shown(room, "LudoDialog").requireDialog().onBackPressed();
        waitInRealTime(() -> LudoFloatView.Companion.getInstance().getMagnetView() != null
                && LudoFloatView.Companion.getInstance().getMagnetView().getParent() != null);

        // the home's explore page lists the ludo among its games; its entry opens the square
        JsonObject ludo = new JsonObject();
        ludo.addProperty("gameType", ExploreGameConfig.TYPE_LUDO);
        Backend.shared().state.feature(HomeEndpoints.HomeState.class).exploreGames.add(ludo);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        Views.withText(home.findViewById(R.id.main_indicator), home.getString(R.string.explore)).performClick();
        RecyclerView explore = home.findViewById(R.id.rcv_game);
        // the two fixed entries lead, then the stand-in's
        waitInRealTime(() -> explore.getAdapter().getItemCount() == 3 && explore.findViewHolderForAdapterPosition(2) != null);
        explore.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertNotNull(intent);
        LudoSquareActivity square = Robolectric.buildActivity(LudoSquareActivity.class, intent).setup().get();
        RecyclerView games = square.findViewById(R.id.recycle_view);
        waitInRealTime(() -> games.getVisibility() == View.VISIBLE && games.getAdapter() != null && games.getAdapter().getItemCount() == 1);
    }

    private static Fragment page(VoiceChatActivity room) {
        DialogFragment panel = shown(room, "LudoDialog");
        return panel == null ? null : panel.getChildFragmentManager().findFragmentById(R.id.ludo_dialog_container);
    }

    private static DialogFragment shown(VoiceChatActivity room, String tag) {
        DialogFragment dialog = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog != null && dialog.getView() != null ? dialog : null;
    }
}
