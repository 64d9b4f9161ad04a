package com.melnotia.maimai.p13;

import static com.melnotia.maimai.p12.GameRoom.waitFor;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.launch.Views;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;

/** The room's games list, as the user opens it: the bottom bar's games button, then a game's item. */
final class RoomGames {
    private RoomGames() {
    }

    /** Picks the game of this name (a string resource) from the room's games list. */
    static void open(VoiceChatActivity room, int name) {
        waitFor(20, () -> room.findViewById(R.id.bottom_game).getVisibility() == View.VISIBLE);
        room.findViewById(R.id.bottom_game).performClick();
        waitFor(10, () -> list(room) != null && list(room).getView() != null);
        RecyclerView games = list(room).getView().findViewById(R.id.rcv_room_game);
        String text = room.getString(name);
        waitFor(5, () -> Views.withText(games, text) != null);
        ((View) Views.withText(games, text).getParent()).performClick();
        // the list closes after a pick
        waitFor(5, () -> list(room) == null);
    }

    private static DialogFragment list(VoiceChatActivity room) {
        return (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("RoomGameDialog");
    }
}
