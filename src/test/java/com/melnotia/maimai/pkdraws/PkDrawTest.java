/*
 * Runs a PK through the shared acceptAPk helper, sends no gifts so both sides stay at zero, and
 * waits in real time for the draw dialog. Once that dialog shows, the room's top layout must hold
 * no PK box and there must be no win dialog.
 */
package com.melnotia.maimai.pkdraws;

import static com.melnotia.launch.Waiting.waitInRealTime;
import static org.junit.Assert.assertNull;

import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.pk.PKingDrawDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A PK whose sides end level (no winner) closes its box and shows the draw dialog, not a win. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class PkDrawTest {

    @Test
    public void levelScoresShowTheDrawDialog() throws Exception {
        State state = Backend.shared().state;
        // No gift is sent after the PK is accepted, so both scores stay level until the PK's time
        // ends.
        VoiceChatActivity room = PkMatchJobTest.acceptAPk(state.createUser("Fighter"), state.createUser("Host"));

        // Real-time waiting is used because the PK ends on its timer, not on the main looper.
        waitInRealTime(() -> room.getSupportFragmentManager().findFragmentByTag("PKingDrawDialog") instanceof PKingDrawDialog);
        // The box has to be gone once the level result is shown.
        assertNull(PkMatchJobTest.box(room));
        assertNull(room.getSupportFragmentManager().findFragmentByTag("PKingWinDialog"));
    }
}
