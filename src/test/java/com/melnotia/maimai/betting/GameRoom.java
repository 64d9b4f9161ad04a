package com.melnotia.maimai.betting;

import static com.melnotia.launch.Waiting.waitInRealTime;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.backend.State;
import com.melnotia.launch.Views;
import com.melnotia.maimai.UserSession;

import org.robolectric.shadows.ShadowChoreographer;


/**
 * The part of a room screen the games open in: a FragmentActivity whose top layer
 * (R.id.fl_room_toplayout) takes the game panels, as the room's own layout has it. Also the steps
 * and waits the game tests share (a game opened from a real room's games list; a round runs on the
 * stand-in's clock).
 */
public class GameRoom extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        FrameLayout top = new FrameLayout(this);
        top.setId(R.id.fl_room_toplayout);
        setContentView(top, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pauseFrames();
    }

    /**
     * Frames come only as waitFor moves the clock: a game's endless hint animation must not move
     * it on its own (each frame would, and the rounds would run out of step).
     */
    public static void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /**
     * As a user opens a game in a room: the games button (shown once the room's game config has
     * come) opens the room's games list, and the game's item there opens the game.
     */
    public static void openGame(FragmentActivity room, String name) {
        waitInRealTime(() -> room.findViewById(R.id.bottom_game).getVisibility() == View.VISIBLE);
        room.findViewById(R.id.bottom_game).performClick();
        waitInRealTime(() -> room.getSupportFragmentManager().findFragmentByTag("RoomGameDialog") != null);
        RecyclerView games = room.getSupportFragmentManager().findFragmentByTag("RoomGameDialog").getView().findViewById(R.id.rcv_room_game);
        waitInRealTime(() -> Views.withText(games, name) != null);
        ((View) Views.withText(games, name).getParent()).performClick();
        // the list closes after a pick
        waitInRealTime(() -> room.getSupportFragmentManager().findFragmentByTag("RoomGameDialog") == null);
    }

    /**
     * The newest of the room's dialogs under this tag, or null (a room may already show one under
     * the same tag, e.g. its audio permission request).
     */
    public static Fragment newest(FragmentActivity room, String tag) {
        Fragment newest = null;
        for (Fragment f : room.getSupportFragmentManager().getFragments()) {
            if (tag.equals(f.getTag())) {
                newest = f;
            }
        }
        return newest;
    }

    /** The app's session is this backend user's (what a login leaves behind). */
    public static void loggedInAs(State.User user) {
        UserSession.setUid(user.uid);
        UserSession.setToken(user.token);
    }
}
