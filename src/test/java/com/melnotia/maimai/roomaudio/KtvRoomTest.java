/*
 * Walks karaoke inside a room under Robolectric: the owner enters the owner's own room, the
 * download service is connected and the room type is set to 20 through the API. The test then
 * opens the song list, downloads the first song, confirming if asked, and agrees to take a seat.
 * It starts the song and checks SingManager's jukebox, SingPlayer and the backend's request log.
 * confirm and shownQuestion find the app's PTPowerDialog by the text it shows; QuranScreenTest
 * uses confirm as well.
 */
package com.melnotia.maimai.roomaudio;

import static com.melnotia.maimai.room.EnterRoomTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.room.EnterRoomTest;
import com.melnotia.maimai.sing.SingChecker;
import com.melnotia.maimai.sing.SingManager;
import com.melnotia.maimai.sing.SingPlayer;
import com.melnotia.maimai.sing.adapter.SearchSongAdapter;
import com.melnotia.maimai.sing.bean.SingSong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * KTV from inside a room: the owner turns the room into a karaoke room, picks a song
 * from the song list, downloads it, takes a seat to sing it and starts it; the song plays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class KtvRoomTest {

    @Test
    public void songIsPickedDownloadedAndSungOnASeat() {
        State.User owner = Backend.shared().state.createUser("Singer");
        VoiceChatActivity room = EnterRoomTest.enter(owner, owner, "KTV night");
        // Downloads later in the test need the download service connected first.
        RecitationDownloadTest.connectDownloadService();
        // the room settings' theme list asks for the karaoke type (20); the room hears the change
        RoomAudioJobsTest.call(MaiMaiAgent.roomTypeUpdate(owner.uid, owner.uid, 20));
        // The select button appears only once the room shows the karaoke layout.
        waitFor(() -> room.findViewById(R.id.btn_sing_empty_select) != null);

        room.findViewById(R.id.btn_sing_empty_select).performClick();
        waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("SongCountryDialog") != null);
        View dialog = ((DialogFragment) room.getSupportFragmentManager().findFragmentByTag("SongCountryDialog")).requireView();
        waitFor(() -> {
            RecyclerView list = dialog.findViewById(R.id.rcv_sing_country);
            return list != null && list.getChildCount() > 0;
        });
        RecyclerView songs = dialog.findViewById(R.id.rcv_sing_country);
        assertEquals("Ya Habibi", ((TextView) songs.getChildAt(0).findViewById(R.id.tv_item_song_name)).getText().toString());

        // not downloaded: a tap downloads it (off wifi, once confirmed), then it offers to sing
        SingSong song = (SingSong) ((SearchSongAdapter) songs.getAdapter()).getItem(0);
        songs.getChildAt(0).findViewById(R.id.layout_item_download).performClick();
        int ask = R.string.song_will_download_if_confirm;
        // Off wifi the app asks first; otherwise the download starts at once, so either outcome
        // ends the wait.
        waitFor(() -> shownQuestion(room, ask) != null || SingChecker.Companion.getInstance().isDownloading(song)
                || SingChecker.Companion.getInstance().isDownloaded(song));
        // Confirms only when the question was shown.
        if (shownQuestion(room, ask) != null) {
            confirm(room, ask);
        }
        // The sing button shows once the song is downloaded.
        waitFor(() -> songs.getChildAt(0).findViewById(R.id.btn_layout_sing).getVisibility() == View.VISIBLE);
        // The same tap area now offers to sing the song.
        songs.getChildAt(0).findViewById(R.id.layout_item_download).performClick();
        // not on a seat yet: the app asks to take one first
        confirm(room, R.string.take_mic_first);
        // Once the seat is taken, the jukebox gets a singer track.
        waitFor(() -> SingManager.Companion.getInstance().getJukeBox() != null
                && SingManager.Companion.getInstance().getJukeBox().singerTrack != null);
        assertEquals(owner.uid, SingManager.Companion.getInstance().getJukeBox().singerTrack.user.uid);

        room.findViewById(R.id.btn_sing_empty_startsing).performClick();
        waitFor(() -> SingPlayer.Companion.getInstance().isPlaying());
        assertEquals(2, SingManager.Companion.getInstance().getJukeBox().singerTrack.state);
        // The song name view shows the singer's nick here.
        assertEquals("Singer", ((TextView) room.findViewById(R.id.tv_sing_content_songname)).getText().toString());
        // Taking the seat went to the backend as a seat update.
        assertTrue(Backend.shared().state.requests().contains("POST /room/seat/member/update"));
    }

    /** Presses OK in the app's question dialog showing the text. */
    static void confirm(FragmentActivity screen, int text) {
        // The dialog may show after a delay, so this waits for it before pressing OK.
        waitFor(() -> shownQuestion(screen, text) != null);
        DialogFragment question = shownQuestion(screen, text);
        question.requireView().findViewById(R.id.btn_dialog_ok).performClick();
        // Waits until the dialog is removed, so a later lookup cannot find this one again.
        waitFor(() -> !question.isAdded());
    }

    /**
     * Searches only PTPowerDialog fragments that are added and have a view, matching a view
     * carrying the string text; returns null when none does.
     */
    static DialogFragment shownQuestion(FragmentActivity screen, int text) {
        String wanted = screen.getString(text);
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof PTPowerDialog && f.isAdded() && f.getView() != null) {
                ArrayList<View> found = new ArrayList<>();
                f.getView().findViewsWithText(found, wanted, View.FIND_VIEWS_WITH_TEXT);
                if (!found.isEmpty()) {
                    return (DialogFragment) f;
                }
            }
        }
        return null;
    }
}
