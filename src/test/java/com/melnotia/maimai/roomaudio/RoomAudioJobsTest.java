/*
 * Drives room audio through the app's classes against the shared Backend. Before every test,
 * signIn signs in a fresh user who owns the AppState room on the agora provider. The tests cover
 * four areas: OpenCallManager joins and leaves a channel and toggles the mic, an AudioFilePlayer
 * made by KitoAudioEngine plays files, SingNetAgent queues and starts karaoke songs watched
 * through SingManager's jukebox, and QuranApi round-trips room state through the call helper.
 * OrientationHelper is also fed sensor events from the shadow sensor manager. Results that arrive
 * on other threads are awaited with waitFor, and refused calls are turned into assertion text by
 * describe.
 */
package com.melnotia.maimai.roomaudio;

import static com.melnotia.launch.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.quran.api.QuranApi;
import com.melnotia.maimai.quran.bean.QuranInfo;
import com.melnotia.maimai.quran.bean.Section;
import com.melnotia.maimai.quran.compass.OrientationHelper;
import com.melnotia.maimai.sing.SingChecker;
import com.melnotia.maimai.sing.SingManager;
import com.melnotia.maimai.sing.SingPlayer;
import com.melnotia.maimai.sing.api.SingNetAgent;
import com.melnotia.maimai.sing.api.SingNetListener;
import com.melnotia.maimai.sing.bean.Jukebox;
import com.melnotia.maimai.sing.bean.SingSong;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import io.agora.openacall.AudioFilePlayer;
import io.reactivex.Observable;
import io.agora.openacall.KitoAudioEngine;
import io.agora.openacall.OpenCallManager;
import io.agora.openacall.SimplePlayerCallback;

/**
 * Room audio through the app's own classes: the room's audio engine and its file
 * player, the karaoke queue, the Quran room state and the Qibla compass.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoomAudioTestApplication.class)
public class RoomAudioJobsTest {

    /**
     * Both fields are set again before each test by signIn. user is the signed-in singer and owner
     * of the room; a test that signs in as another user switches back to user.token before going
     * on.
     */
    private Backend backend;
    private State.User user;

    /**
     * Builds assertion message text from a call result. A BaseException gives its error code,
     * message and cause joined by spaces, so a failed assertion shows why the server refused;
     * anything else goes through String.valueOf, which prints null as "null".
     */
    static String describe(Object result) {
        if (result instanceof BaseException) {
            BaseException e = (BaseException) result;
            return e.getmErrCode() + " " + e.getMessage() + " " + e.getCause();
        }
        return String.valueOf(result);
    }

    /**
     * Creates a new user named singer and signs the session in with its uid and token. The room
     * installed in AppState has both its uid and its owner's uid set to that user, so the user
     * acts as room owner. Its rtc token is the same one joinChannel is given below.
     */
    @Before
    public void signIn() {
        backend = Backend.shared();
        user = backend.state.createUser("singer");
        UserSession.setUid(user.uid);
        UserSession.setToken(user.token);
        RoomInfo room = new RoomInfo();
        room.lUid = user.uid;
        room.tokenProvider = "agora";
        room.rtcToken = "rtc-token";
        room.tOwnerInfo = new RoomUserInfo();
        room.tOwnerInfo.lUid = user.uid;
        AppState.roomInfo = room;
    }

    @Test
    public void joiningJoinsTheEngine_seatOpensTheMic_mutingMutes_leavingLeaves() {
        // Each test that uses the engine calls initEngine itself, so none of them depends on
        // another having run first.
        OpenCallManager manager = OpenCallManager.getInstance();
        KitoAudioEngine.getInstance().initEngine();

        // The test joins channel 7001 with uid 1. getCurrentAgoraChannel reports the channel at
        // once, while AppState.joinedChannel only changes once the engine's callback has run.
        manager.joinChannel("rtc-token", "7001", 1);
        assertEquals("7001", manager.getCurrentAgoraChannel());
        // the engine reports the join on its own thread; the app keeps the joined channel
        waitFor(() -> "7001".equals(AppState.joinedChannel));

        // Mute and unmute are checked right after each call, with no wait, so localAudioIsStop
        // must reflect muteLocalAudioStream as soon as it returns.
        manager.muteLocalAudioStream(true);
        assertTrue(KitoAudioEngine.getInstance().localAudioIsStop());
        manager.muteLocalAudioStream(false);
        assertFalse(KitoAudioEngine.getInstance().localAudioIsStop());

        // taking a seat opens the mic, leaving it closes the mic again
        manager.closeVoice();
        // closeVoice runs first so that openVoice starts from a closed mic, whatever state the
        // mute steps above left behind.
        assertTrue(KitoAudioEngine.getInstance().localAudioIsStop());
        manager.openVoice(true);
        assertFalse(KitoAudioEngine.getInstance().localAudioIsStop());
        manager.closeVoice();
        assertTrue(KitoAudioEngine.getInstance().localAudioIsStop());

        // leaveChannel returns 0 here. The current channel afterwards reads as an empty string,
        // not null, and AppState.joinedChannel also becomes empty once the leave callback arrives.
        assertEquals(0, manager.leaveChannel());
        assertEquals("", manager.getCurrentAgoraChannel());
        waitFor(() -> "".equals(AppState.joinedChannel));
    }

    @Test
    public void filePlayerPlaysPausesAndStopsAFile() throws Exception {
        // The test only asserts on the player's callbacks and isPlaying, so three bytes of content
        // are all the file needs for this check.
        File song = File.createTempFile("song", ".mp3");
        Files.write(song.toPath(), new byte[]{1, 2, 3});
        // The callbacks can arrive on another thread than the test's, so every read and write of
        // events holds the list's own lock.
        List<String> events = new ArrayList<>();
        KitoAudioEngine.getInstance().initEngine();
        AudioFilePlayer player = KitoAudioEngine.getInstance().createPlayer(AudioFilePlayer.TAG_MIX);
        player.setPlayerNotify(new SimplePlayerCallback() {
            @Override
            public void onAudioFilePlaying() {
                synchronized (events) {
                    events.add("playing");
                }
            }

            @Override
            public void onAudioFilePause() {
                synchronized (events) {
                    events.add("pause");
                }
            }

            @Override
            public void onAudioFileStop() {
                synchronized (events) {
                    events.add("stop");
                }
            }

            @Override
            public void onAudioFilePlayError(int errorCode) {
                synchronized (events) {
                    events.add("error");
                }
            }
        });
        // The notify callback is set before open and play, so the first event recorded is playing.
        player.open(song.getAbsolutePath());
        player.play();
        waitFor(() -> player.isPlaying());
        // Pause is awaited through isPlaying turning false; stop is then asserted at once, without
        // waiting.
        player.pause();
        waitFor(() -> !player.isPlaying());
        player.stop();
        assertFalse(player.isPlaying());
        synchronized (events) {
            // Only the first event's position is asserted; pause only has to be present, and no
            // error may have been recorded before the missing file is tried.
            assertEquals("playing", events.get(0));
            assertTrue(events.contains("pause"));
            assertFalse(events.contains("error"));
        }

        // a file that is not there is reported as an error
        player.open(new File(song.getParentFile(), "missing.mp3").getAbsolutePath());
        // The same player reopens a name in the temp folder that was never written, and the wait
        // ends only once the error callback has run.
        player.play();
        waitFor(() -> {
            synchronized (events) {
                return events.contains("error");
            }
        });
        player.destroy();
    }

    @Test
    public void playingFileKeepsItsListenerWhenTheRoomSwitchesEngine() throws Exception {
        File song = File.createTempFile("song", ".mp3");
        Files.write(song.toPath(), new byte[]{1, 2, 3});
        KitoAudioEngine.getInstance().initEngine();
        AudioFilePlayer player = KitoAudioEngine.getInstance().createPlayer(AudioFilePlayer.TAG_MIX);
        // The AtomicInteger counts onAudioFilePlaying calls across threads. It reads 1 after the
        // first play and 2 once the engine switch has reopened the file and played it with the
        // same callback.
        AtomicInteger playing = new AtomicInteger();
        player.setPlayerNotify(new SimplePlayerCallback() {
            @Override
            public void onAudioFilePlaying() {
                playing.incrementAndGet();
            }
        });
        player.open(song.getAbsolutePath());
        player.play();
        waitFor(() -> playing.get() == 1);

        // the room moves to the YY engine: the file reopens and plays there, still reported
        AppState.roomInfo.tokenProvider = KitoAudioEngine.PROVIDER_YY;
        // The room's tokenProvider is changed before switchEngine runs. The count reaching 2 shows
        // that the listener set on the original engine heard the replay on the YY engine.
        KitoAudioEngine.getInstance().switchEngine();
        waitFor(() -> playing.get() == 2);
        player.destroy();
        // Puts the room back on agora and switches again, so the engine singleton is left on agora
        // for the tests that follow in the same process.
        AppState.roomInfo.tokenProvider = "agora";
        KitoAudioEngine.getInstance().switchEngine();
    }

    @Test
    public void queuedSongGoesOnStage_andItsSingerStartsIt() {
        // the manager lives on the main thread (its listener handler)
        assertNotNull(SingManager.Companion.getInstance());
        // Queues song id 1 for the signed-in user, with the answer going to a SingNetListener. The
        // test then waits until SingManager's jukebox exists and has a singer track.
        SingNetAgent.addSong(1).subscribe(new SingNetListener());
        waitFor(() -> SingManager.Companion.getInstance().getJukeBox() != null
                && SingManager.Companion.getInstance().getJukeBox().singerTrack != null);
        Jukebox jukebox = SingManager.Companion.getInstance().getJukeBox();
        assertEquals(1L, jukebox.singerTrack.song.songId);
        assertEquals(user.uid, jukebox.singerTrack.user.uid);
        // waiting for the singer
        assertEquals(1, jukebox.singerTrack.state);
        // The track id is kept for both startSong calls below: the refused one and the singer's
        // own.
        long trackId = jukebox.singerTrack.trackId;

        // another user cannot start it: the server refuses
        State.User other = backend.state.createUser("listener");
        // Only the session token is switched, not the uid. The refusal has to reach onFailure as a
        // BaseException; if onSuccess stores the response instead, the assertion fails with that
        // response as its message.
        UserSession.setToken(other.token);
        AtomicReference<Object> refused = new AtomicReference<>();
        SingNetAgent.startSong(trackId).subscribe(new HttpResponseObserver<HttpResponse<Jukebox>>() {
            @Override
            public void onSuccess(HttpResponse<Jukebox> response) {
                refused.set(response);
            }

            @Override
            public void onFailure(BaseException e) {
                refused.set(e);
            }
        });
        waitFor(() -> refused.get() != null);
        assertTrue(String.valueOf(refused.get()), refused.get() instanceof BaseException);

        // the singer starts it
        UserSession.setToken(user.token);
        // With the singer's token restored, the same startSong call is accepted, and the jukebox's
        // singer track state moves from 1 to 2.
        SingNetAgent.startSong(trackId).subscribe(new SingNetListener());
        waitFor(() -> SingManager.Companion.getInstance().getJukeBox().singerTrack.state == 2);
    }

    @Test
    public void songCanBeSungOnceItsAccompanimentIsDownloaded() throws Exception {
        // The song has only an id, a name and an origin URL, and nothing is downloaded. The test
        // writes the mix and origin files itself, at the paths SingChecker gives for this song.
        SingSong song = new SingSong();
        song.songId = 77;
        song.songName = "Starlight";
        song.originSongUrl = "http://127.0.0.1/sing/77_origin.mp3";
        SingChecker checker = SingChecker.Companion.getInstance();
        // Before either file exists, canSing is false and progress is 0.
        assertFalse(checker.canSing(song));
        assertEquals(0, checker.getProgress(song));

        // The mix file alone is enough for canSing, while isDownloaded also needs the origin file;
        // progress reads 100 once both files are there.
        Files.write(checker.getMixFile(song).toPath(), new byte[]{1, 2, 3});
        assertTrue(checker.canSing(song));
        // the original (with vocals) is still missing
        assertFalse(checker.isDownloaded(song));
        Files.write(checker.getOriginFile(song).toPath(), new byte[]{1, 2, 3});
        assertTrue(checker.isDownloaded(song));
        assertEquals(100, checker.getProgress(song));

        // SingPlayer plays through the engine, so the engine is initialised before start.
        // isPlaying is asserted straight after start and again after stop, with no wait.
        KitoAudioEngine.getInstance().initEngine();
        SingPlayer.Companion.getInstance().start(song);
        assertTrue(SingPlayer.Companion.getInstance().isPlaying());
        SingPlayer.Companion.getInstance().stop();
        assertFalse(SingPlayer.Companion.getInstance().isPlaying());
    }

    /** Subscribes and waits: the answer's data, or the BaseException of a refused call. */
    static <T> Object call(Observable<HttpResponse<T>> request) {
        // Works for any response type T. A success stores the data, or an empty string when data
        // is null, so a success without a body still ends the non-null wait below.
        AtomicReference<Object> result = new AtomicReference<>();
        request.subscribe(new HttpResponseObserver<HttpResponse<T>>() {
            @Override
            public void onSuccess(HttpResponse<T> response) {
                result.set(response.data == null ? "" : response.data);
            }

            @Override
            public void onFailure(BaseException e) {
                result.set(e);
            }
        });
        // Holds the test until either callback has stored something. Callers tell a refusal from a
        // success with instanceof BaseException.
        waitFor(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void quranRoomStateFollowsPlayAndPause() {
        // The first fetchStatus must answer with a QuranInfo whose prefixHost ends in /quran/, the
        // path recitation files are fetched under.
        Object info = call(QuranApi.fetchStatus());
        assertTrue(describe(info), info instanceof QuranInfo);
        assertTrue(((QuranInfo) info).prefixHost.endsWith("/quran/"));

        Section section = new Section();
        section.sectionSeq = "001002";
        section.content = "The Opening 2";
        // Playing a known section is followed by a fresh fetchStatus, so the playing section and
        // its status are read back from the server rather than taken from the request.
        Object played = call(QuranApi.playSection(section));
        assertFalse(describe(played), played instanceof BaseException);
        QuranInfo playing = (QuranInfo) call(QuranApi.fetchStatus());
        assertEquals("001002", playing.playingSection.sectionSeq);
        // play status 1 = playing, 2 = paused
        assertEquals(1, playing.playingSection.playStatus);

        // The answer to suspendSection is not checked; only the status fetched after it must read
        // 2.
        call(QuranApi.suspendSection(section));
        assertEquals(2, ((QuranInfo) call(QuranApi.fetchStatus())).playingSection.playStatus);

        // a section the server does not have is refused
        Section unknown = new Section();
        // 999001 is a sequence the server has no section for, so the call helper must return a
        // BaseException.
        unknown.sectionSeq = "999001";
        assertTrue(call(QuranApi.playSection(unknown)) instanceof BaseException);
    }

    @Test
    public void compassHeadingTurnsWithTheSensors() {
        Context context = RuntimeEnvironment.getApplication();
        // The accelerometer and magnetometer are added to the shadow sensor manager before
        // OrientationHelper starts, so both exist when the helper looks them up.
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensorManager);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadow.addSensor(accelerometer);
        shadow.addSensor(magnetometer);

        List<Float> headings = new ArrayList<>();
        // The listener appends every heading the helper reports, in arrival order.
        OrientationHelper helper = new OrientationHelper(context);
        helper.setOrientationListener(headings::add);
        // start is passed null here; the assertion after it only checks that the shadow's listener
        // list exists.
        helper.start(null);
        assertNotNull(shadow.getListeners());

        // lying flat, magnetic north straight ahead: heading 0
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0f, 0f, 9.81f}).build());
        // Three events yield two headings: the accelerometer event on its own adds none, and each
        // magnetometer event, read together with the gravity sent before it, adds one.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(magnetometer).setValues(new float[]{0f, 30f, -40f}).build());
        // north to the right of the phone: the phone points west, heading 270
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(magnetometer).setValues(new float[]{30f, 0f, -40f}).build());

        assertEquals(2, headings.size());
        float first = headings.get(0);
        // The first heading may land just above 0 or just below 360, so both sides of north pass;
        // the second heading is allowed 1 degree either way around 270.
        assertTrue("heading " + first, first < 1f || first > 359f);
        assertEquals(270f, headings.get(1), 1f);

        // After stop, the shadow sensor manager must hold no listeners at all.
        helper.stop();
        assertTrue(shadow.getListeners().isEmpty());
    }
}
