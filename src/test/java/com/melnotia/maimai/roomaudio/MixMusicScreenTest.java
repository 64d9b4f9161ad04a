/*
 * Tests the background music screen on its own: ownerOfOwnRoom puts the user in session as the
 * owner of a room in AppState, starts the audio engine and connects the download service, then
 * MixAudioActivity is built directly with Robolectric. A tap on the first hot row adds the song to
 * MixAudioHelper's list and downloads it. Further taps play it through MixPlayer, and the play bar
 * pauses it and writes the volume to AppState.mixVoice.
 */
package com.melnotia.maimai.roomaudio;

import static com.melnotia.launch.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.module.mix.MixAudioActivity;
import com.melnotia.maimai.module.mix.MixAudioHelper;
import com.melnotia.maimai.module.mix.MixPlayer;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;

import io.agora.openacall.KitoAudioEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Background music through its screen: the owner of a room opens the music screen,
 * the hot list shows the stand-in's songs, tapping a song downloads it and tapping again plays it
 * into the room's audio engine; the play bar below pauses it and sets its volume.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class MixMusicScreenTest {

    /**
     * Package-visible setup: the session uid and token and a RoomInfo whose room and owner ids are
     * the user's own, so the screen sees the user as the room owner.
     */
    static void ownerOfOwnRoom(State.User me) {
        // Sends Robolectric's log output to standard out.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        UserSession.setUid(me.uid);
        UserSession.setToken(me.token);
        RoomInfo room = new RoomInfo();
        room.lUid = me.uid;
        room.tOwnerInfo = new RoomUserInfo();
        room.tOwnerInfo.lUid = me.uid;
        AppState.roomInfo = room;
        // The engine is started before anything plays into it.
        KitoAudioEngine.Companion.getInstance().initEngine();
        RecitationDownloadTest.connectDownloadService();
    }

    @Test
    public void hotSongDownloadsAndPlaysInTheRoom() {
        ownerOfOwnRoom(Backend.shared().state.createUser("DJ"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MixAudioActivity.class);
        intent.putExtra("AUDIO_COVER_URL", "");
        // setup runs the activity through its lifecycle until it is showing.
        MixAudioActivity screen = Robolectric.buildActivity(MixAudioActivity.class, intent).setup().get();

        RecyclerView list = screen.findViewById(R.id.hot_audio_list);
        waitFor(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        String name = ((TextView) row.findViewById(R.id.audio_display_name)).getText().toString();
        assertEquals("Morning Breeze", name);

        row.findViewById(R.id.audio_play_state).performClick();
        // added to the user's list, downloaded; then the row offers play
        try {
            // The file check looks at the music list's first entry.
            waitFor(() -> MixAudioHelper.getInstance().getMusicList().stream().anyMatch(m -> name.equals(m.getSongName()))
                    && MixAudioHelper.getInstance().isFileExist(MixAudioHelper.getInstance().getMusicList().get(0)));
        } catch (AssertionError e) {
            // On timeout, rethrows with the music list, the latest toast and the number of shown
            // dialogs attached.
            throw new AssertionError("list " + MixAudioHelper.getInstance().getMusicList() + " toast "
                    + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " dialogs "
                    + org.robolectric.shadows.ShadowDialog.getShownDialogs().size(), e);
        }
        // Taps from inside the wait and repeats until the helper reports playing.
        waitFor(() -> {
            list.getChildAt(0).findViewById(R.id.audio_play_state).performClick();
            return MixAudioHelper.getInstance().isPlaying();
        });
        assertEquals(name, MixAudioHelper.getInstance().getCurrentMusic().getSongName());
        // the room engine's file player plays it
        assertTrue(MixPlayer.Companion.getInstance().isPlaying());

        // the play bar shows it: its button pauses it, its seek bar sets its volume
        View bar = screen.findViewById(R.id.fragment_mix_play_bar);
        // The bar shows the song name and the artist joined by a hyphen.
        waitFor(() -> bar.getVisibility() == View.VISIBLE
                && "Morning Breeze-Lina".contentEquals(((TextView) bar.findViewById(R.id.display_name)).getText()));
        bar.findViewById(R.id.play_btn).performClick();
        waitFor(() -> !MixAudioHelper.getInstance().isPlaying());
        SeekBar volume = bar.findViewById(R.id.pop_voice_seek);
        // setProgress does not call onStopTrackingTouch, so the test calls it through the shadow;
        // the listener then stores 30 in AppState.mixVoice.
        volume.setProgress(30);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        assertEquals(30, (int) AppState.mixVoice.get());
    }
}
