package com.melnotia.maimai.gifts;

import static com.melnotia.maimai.room.EnterRoomTest.waitFor;
import static com.melnotia.maimai.room.SeatsTest.request;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.AppLauncher;
import com.melnotia.maimai.StoreCache;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.module.gifs.widget.HorseGiftView;
import com.melnotia.maimai.betting.GameRoom;
import com.melnotia.maimai.ui.glide.svga.GlideSvgaDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The store config as a room shows it: a user who was sent a ride enters the room, and the ride's
 * entrance plays in the room's gift layer until it ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class RideEntranceJobTest {

    @Test
    public void aUserSentARideEntersOnIt() throws Exception {
        State state = Backend.shared().state;
        State.User owner = state.createUser("Amira");
        State.User rider = state.createUser("Rider");
        State.User me = state.createUser("Guest");
        UserSession.setUid(me.uid);
        UserSession.setToken(me.token);
        UserSession.setLastUid(me.uid);
        // what the home page does for a logged-in user: the store config loads
        AppLauncher.getInstance().onLoginSuccessEvent(null);
        waitFor(() -> StoreCache.getHorseInfo(201L) != null);
        // the effect's frames follow the waits' clock, so it is seen playing
        GameRoom.pauseFrames();
        VoiceChatActivity room = RoomSeesGiftsJobTest.inRoom(me, owner);

        owner.coins = 1000;
        request(owner, "POST", "/room/member/equip/v2", "{\"vTids\":[" + rider.uid
                + "],\"iEquipType\":2,\"iEquipId\":201,\"iEquipNum\":1,\"lRoomId\":" + owner.uid + "}");
        request(rider, "GET", "/room/effective/enter?roomId=" + owner.uid, null);
        ViewGroup layer = room.findViewById(R.id.chat_room_gift_layout);
        waitFor(() -> ride(layer) != null && ride(layer).getDrawable() instanceof GlideSvgaDrawable);
        waitFor(() -> ride(layer) == null);
    }

    /** The shown view of a ride's entrance in the view's tree, or null. */
    private static ImageView ride(View view) {
        if (view instanceof ImageView && view.isShown() && view.getTag(R.id.key_gift_anim) instanceof HorseGiftView) {
            return (ImageView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ImageView found = ride(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
