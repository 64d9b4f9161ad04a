package com.melnotia.maimai.p13;

import static com.melnotia.maimai.p07.EnterRoomTest.enter;
import static com.melnotia.maimai.p12.GameRoom.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.browser.LudoComponentUtils;
import com.melnotia.maimai.ludo.floatview.LudoFloatView;
import com.melnotia.maimai.ludo.fragment.LudoJoinFragment;
import com.melnotia.maimai.ludo.square.LudoSquareActivity;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.net.model.jce.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job P13.2 (ludo): the room owner creates a game from the room's ludo panel (the panel turns to
 * the game's page), closing the panel leaves the float view over the room, and the ludo square
 * lists the game.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class LudoJobTest {

    @Test
    public void aGameCreatedInTheRoomFloatsAndIsListed() {
        State.User host = Backend.shared().state.createUser("Host");
        VoiceChatActivity room = enter(host, host, "Ludo room");
        UserInfo me = new UserInfo();
        me.lUid = host.uid;
        AppState.userInfo.set(me);

        LudoComponentUtils.Companion.initLudo(room);
        LudoComponentUtils.Companion.openLudo();
        waitFor(10, () -> shown(room, "LudoDialog") != null && page(room) != null && page(room).getView() != null);
        page(room).getView().findViewById(R.id.btn_create).performClick();
        // a free game (the first stake offered): created at once for the owner
        waitFor(10, () -> page(room) instanceof LudoJoinFragment && page(room).getView() != null);

        shown(room, "LudoDialog").dismissAllowingStateLoss();
        waitFor(10, () -> LudoFloatView.Companion.getInstance().getMagnetView() != null
                && LudoFloatView.Companion.getInstance().getMagnetView().getParent() != null);

        LudoComponentUtils.Companion.openSquare(room);
        Intent intent = shadowOf(room).getNextStartedActivity();
        assertNotNull(intent);
        LudoSquareActivity square = Robolectric.buildActivity(LudoSquareActivity.class, intent).setup().get();
        RecyclerView games = square.findViewById(R.id.recycle_view);
        waitFor(10, () -> games.getVisibility() == View.VISIBLE && games.getAdapter() != null && games.getAdapter().getItemCount() == 1);
        LudoComponentUtils.Companion.clearLudo();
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
