package com.melnotia.maimai.betting;

import static com.melnotia.launch.Waiting.waitInRealTime;
import static com.melnotia.maimai.room.EnterRoomTest.enter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.launch.EndpointCalls;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.roulette.floatview.RouletteView;
import com.melnotia.maimai.roulette.master.RouletteFragment;
import com.melnotia.maimai.roulette.widget.RotateCenterButton;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Luck wheel, from the room's own screen: the room's game config starts the wheel's
 * component; when the owner opens a wheel its icon floats in a guest's room, a tap opens the
 * wheel, the guest joins it, and after the owner starts it the rounds pushed to the room end
 * with the winner shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class RouletteJobTest extends EndpointCalls {

    /** The calls of the owner's phone go to the stand-in the app uses. */
    @BeforeClass
    public static void start() {
        backend = Backend.shared();
    }

    @AfterClass
    public static void stop() {
    }

    @Test
    public void aGuestJoinsTheOwnersWheelFromTheRoomAndTheWinnerShows() throws Exception {
        State.User owner = backend.state.createUser("Wheel Owner");
        State.User guest = backend.state.createUser("Wheel Guest");
        owner.coins = 100;
        guest.coins = 100;
        VoiceChatActivity room = enter(guest, owner, "Wheel night");
        waitInRealTime(() -> backend.im.clientsOf(guest.uid).stream().anyMatch(c -> c.roomId == owner.uid));
        // joining the room's channel brings its info: with it the room asks for its game config and starts the wheel's component
        call(owner, "GET", "/room/effective/enter?roomId=" + owner.uid, "");
        waitInRealTime(() -> backend.state.requests().contains("GET /room/base/game/config")
                && backend.state.requests().contains("GET /activity/game/luckwheel/get"));

        // the owner (on another phone) opens a wheel: its icon comes up in the guest's room
        long gameId = call(owner, "POST", "/activity/game/luckwheel/create",
                "{\"consumeType\":1,\"consumeAmount\":10,\"includeOwner\":true}").getAsJsonObject("data").get("gameId").getAsLong();
        waitInRealTime(() -> find(room.getWindow().getDecorView(), RouletteView.class) != null);
        tap(find(room.getWindow().getDecorView(), RouletteView.class));

        waitInRealTime(() -> wheel(room) != null && wheel(room).getView() != null);
        View panel = wheel(room).getView();
        assertEquals("1/8", ((TextView) panel.findViewById(R.id.tv_roulette_people)).getText().toString());
        long before = dialogs(room).count();
        find(panel, RotateCenterButton.class).performClick();
        waitInRealTime(() -> dialogs(room).count() > before);
        PTPowerDialog confirm = dialogs(room).reduce((a, b) -> b).get();
        confirm.getView().findViewById(R.id.btn_dialog_ok).performClick();
        waitInRealTime(() -> guest.coins == 90);
        waitInRealTime(() -> "2/8".contentEquals(((TextView) panel.findViewById(R.id.tv_roulette_people)).getText()));

        call(owner, "POST", "/activity/game/luckwheel/start", "{\"gameId\":" + gameId + "}");
        waitInRealTime(() -> panel.findViewById(R.id.rl_roulette_winnerlayout).getVisibility() == View.VISIBLE);
        String tip = ((TextView) panel.findViewById(R.id.tv_roulette_winner_tip)).getText().toString();
        boolean guestWon = guest.coins == 110;
        assertTrue(tip, tip.contains(guestWon ? "Wheel Guest" : "Wheel Owner"));
        assertEquals(200, owner.coins + guest.coins);
    }

    private static java.util.stream.Stream<PTPowerDialog> dialogs(VoiceChatActivity room) {
        return room.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PTPowerDialog).map(f -> (PTPowerDialog) f);
    }

    private static Fragment wheel(VoiceChatActivity room) {
        Fragment f = room.getSupportFragmentManager().findFragmentById(R.id.fl_room_toplayout);
        return f instanceof RouletteFragment ? f : null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger's tap on the floating icon (it takes touches, not clicks). */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
