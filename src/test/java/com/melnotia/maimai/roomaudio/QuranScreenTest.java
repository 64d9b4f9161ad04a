package com.melnotia.maimai.roomaudio;

import static com.melnotia.launch.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.media.MediaMetadataRetriever;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.launch.AppStart;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.module.chatroom.ChatRoomLauncher;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.room.EnterRoomTest;
import com.melnotia.maimai.quran.QuranManager;
import com.melnotia.maimai.quran.R;
import com.melnotia.maimai.quran.adapter.QuranSectionAdapter;
import com.melnotia.maimai.quran.bean.QuranInfo;
import com.melnotia.maimai.quran.bean.QuranSection;
import com.melnotia.maimai.quran.bean.Section;
import com.melnotia.maimai.quran.download.DownloadManager;
import com.melnotia.maimai.utils.CacheUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * Quran from inside a room: the owner turns the room into a Quran room; its bar's
 * article list shows the stand-in's chapters, an article opens its sections, a section downloads
 * and its play button recites it (the room's state on the server follows), and the bar opens the
 * Qibla compass.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class QuranScreenTest {

    static View dialogView(FragmentActivity host, String tag) {
        waitFor(() -> {
            DialogFragment f = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getDialog() != null && f.getDialog().isShowing();
        });
        return ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    @Test
    public void articleOpensSectionsAndASectionIsRecited() throws Exception {
        VoiceChatActivity host = quranRoom(Backend.shared().state.createUser("Reciter"), "Quran hour");
        RecyclerView sections = firstSectionDownloaded(host);
        sections.getChildAt(0).findViewById(R.id.btn_play).performClick();

        // the player starts and the server's room state follows
        waitFor(() -> {
            QuranInfo info = (QuranInfo) RoomAudioJobsTest.call(com.melnotia.maimai.quran.api.QuranApi.fetchStatus());
            return info.playingSection != null && info.playingSection.playStatus == 1;
        });
        assertNotNull(QuranManager.Companion.getInstance().getPlayerSection());
        assertEquals(QuranManager.Companion.getInstance().getPlayerSection().sectionSeq,
                ((QuranInfo) RoomAudioJobsTest.call(com.melnotia.maimai.quran.api.QuranApi.fetchStatus())).playingSection.sectionSeq);

        // the room's bar also opens the Qibla compass
        host.findViewById(R.id.btn_quran_room_compass).performClick();
        dialogView(host, "CompassDialog");
    }

    @Test
    public void resumingSendsBackTheTimeLeftAtThePause() throws Exception {
        ChatRoomLauncher.leaveRoom(AppState.currentRoomId); // the room an earlier case entered, if any
        VoiceChatActivity host = quranRoom(Backend.shared().state.createUser("Pauser"), "Quran pause");
        // the first section of the first article, downloaded and played from its list
        RecyclerView sections = firstSectionDownloaded(host);
        // the host reads no media lengths: the stand-in's recitations last 10 seconds
        Section first = ((QuranSectionAdapter) sections.getAdapter()).getItem(0);
        ShadowMediaMetadataRetriever.addMetadata(DownloadManager.getInstance().getSectionFile(first).getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        sections.getChildAt(0).findViewById(R.id.btn_play).performClick();
        waitFor(() -> playing(1) != null);

        // the room bar's button pauses, then resumes: the server gets back the time left at the pause
        host.findViewById(R.id.btn_quran_room_play).performClick();
        waitFor(() -> playing(2) != null);
        int left = playing(2).countdown;
        host.findViewById(R.id.btn_quran_room_play).performClick();
        waitFor(() -> playing(1) != null);
        assertEquals(left, playing(1).countdown);
    }

    /** The owner's room turned into a Quran room, once its bar and the stand-in's articles are there. */
    private static VoiceChatActivity quranRoom(State.User owner, String title) throws Exception {
        AppStart.grantPermissions();
        VoiceChatActivity host = EnterRoomTest.enter(owner, owner, title);
        RecitationDownloadTest.connectDownloadService();
        waitFor(() -> CacheUtil.getCommonConfig() != null && CacheUtil.getCommonConfig().quranContentUrl != null);
        // the room settings' theme list asks for the Quran type (21); the room hears the change
        RoomAudioJobsTest.call(MaiMaiAgent.roomTypeUpdate(owner.uid, owner.uid, 21));
        waitFor(() -> host.findViewById(R.id.btn_quran_room_list) != null);
        waitFor(() -> {
            QuranInfo info = QuranManager.Companion.getInstance().getQuranInfo();
            return info != null && info.articles != null && !info.articles.isEmpty();
        });
        return host;
    }

    /** The bar's list: the first article's sections, its first section downloaded until its play button shows. */
    private static RecyclerView firstSectionDownloaded(VoiceChatActivity host) {
        host.findViewById(R.id.btn_quran_room_list).performClick();
        RecyclerView articles = dialogView(host, "QuranArticleDialog").findViewById(R.id.rcv_article_list);
        waitFor(() -> articles.getChildCount() > 0);
        articles.getChildAt(0).performClick();

        RecyclerView sections = dialogView(host, "QuranSectionDialog").findViewById(R.id.rcv_section_list);
        waitFor(() -> sections.getChildCount() > 0);
        // not downloaded: a tap downloads (off wifi, once confirmed), then the play button shows
        sections.getChildAt(0).findViewById(R.id.layout_item_download).performClick();
        KtvRoomTest.confirm(host, R.string.song_will_download_if_confirm);
        waitFor(() -> sections.getChildAt(0).findViewById(R.id.btn_play).getVisibility() == View.VISIBLE);
        return sections;
    }

    /** The section the server has the room at with this play status (1 playing, 2 paused), once the app has it too; else null. */
    private static QuranSection playing(int status) {
        QuranSection server = ((QuranInfo) RoomAudioJobsTest.call(com.melnotia.maimai.quran.api.QuranApi.fetchStatus())).playingSection;
        QuranInfo app = QuranManager.Companion.getInstance().getQuranInfo();
        return server != null && server.playStatus == status && app.playingSection != null
                && app.playingSection.playStatus == status ? server : null;
    }
}
