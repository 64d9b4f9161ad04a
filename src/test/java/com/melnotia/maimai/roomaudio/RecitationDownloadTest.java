package com.melnotia.maimai.roomaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.launch.Waiting;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.quran.QuranManager;
import com.melnotia.maimai.quran.QuranPlayer;
import com.melnotia.maimai.quran.bean.QuranInfo;
import com.melnotia.maimai.quran.bean.Section;
import com.melnotia.maimai.quran.download.DownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


/**
 * Quran job: a section's recitation is asked from the server's prefix host, and a downloaded
 * section plays into the room; a section that is not downloaded does not play.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomAudioTestApplication.class)
public class RecitationDownloadTest {

    /**
     * FileDownloader runs its downloads in a service of another process, which Robolectric does not
     * start: the service's binder is handed to the app's bindService in this process. Each process
     * has its own message flow; sharing one here, the service's handler took the app's place as its
     * receiver and sent every message back into itself, so the app's side (its gate) takes them.
     */
    static void connectDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        FileDownloadService.SeparateProcessService service =
                Robolectric.setupService(FileDownloadService.SeparateProcessService.class);
        Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(intent));
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
    }

    @Test
    public void sectionIsAskedFromTheServer_andPlaysOnceDownloaded() throws Exception {
        Backend backend = Backend.shared();
        State.User user = backend.state.createUser("reciter");
        UserSession.setUid(user.uid);
        UserSession.setToken(user.token);
        RoomInfo room = new RoomInfo();
        room.tokenProvider = "agora";
        AppState.roomInfo = room;
        FileDownloader.setup(RuntimeEnvironment.getApplication());
        connectDownloadService();
        QuranInfo info = new QuranInfo();
        info.prefixHost = backend.baseUrl() + "/quran/";
        QuranManager.Companion.getInstance().setQuranInfo(info);

        Section section = new Section();
        section.sectionSeq = "002003";
        DownloadManager downloads = DownloadManager.getInstance();
        assertFalse(downloads.isDownloaded(section));
        // not downloaded: nothing plays
        assertFalse(QuranPlayer.Companion.getInstance().start(section));

        downloads.download(section);
        assertTrue(downloads.isDownloading(section));
        // the request reaches the server at the room's prefix host
        Waiting.waitFor(() -> backend.state.requests().contains("GET /quran/002003.mp3"));

        Waiting.waitFor(() -> downloads.isDownloaded(section));
        assertEquals(100, downloads.getProgress(section));

        assertTrue(QuranPlayer.Companion.getInstance().start(section));
        assertTrue(QuranPlayer.Companion.getInstance().isPlaying());
        QuranPlayer.Companion.getInstance().stop();
    }
}
