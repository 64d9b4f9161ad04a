// Stand-in for the Thunder live SDK: only the members this app calls.
// No audio is captured, sent or played, so volumes are always 0 and the mute, speaker and effect
// settings are accepted with nothing to change. What the engine does:
// - rooms live in this process: the joining engine hears onJoinRoomSuccess (and onLeaveRoom when
//   it leaves); engines in the same room hear each other join and leave (onUserJoined /
//   onUserOffline);
// - with volume indication on, every interval while in a room it reports the other users' play
//   volume and its own capture volume;
// - it makes audio file players (see ThunderAudioFilePlayer).
// Every handler call runs on the looper the engine was created with. The stand-in writes no SDK
// log, so the log callback is never called.
package com.thunder.livesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThunderEngine {

    public interface LogCallback {
        void onLog(int level, String tag, String message);
    }

    private static final int ERR_INVALID_ARGUMENT = -2;
    private static final int ERR_ALREADY_IN_ROOM = -17;
    private static final int OFFLINE_QUIT = 0;

    /** Guards the room state of all engines. */
    private static final Object ROOM_LOCK = new Object();
    private static final Map<String, List<ThunderEngine>> ROOMS = new HashMap<>();

    private final ThunderEventHandler eventHandler;
    private final Handler handler;
    private final Runnable playVolumeTask = this::reportPlayVolumes;
    private final Runnable captureVolumeTask = this::reportCaptureVolume;

    private String room;
    private String uid;
    private int playVolumeIntervalMs;
    private int captureVolumeIntervalMs;

    private ThunderEngine(ThunderEventHandler eventHandler, Looper looper) {
        this.eventHandler = eventHandler;
        this.handler = new Handler(looper);
    }

    /**
     * Only the event handler and looper are kept in this stub, and context, appId and sceneId are
     * ignored, so any app id works; the Thunder SDK needs a valid appId to reach its service.
     */
    public static ThunderEngine createWithLoop(Context context, String appId, long sceneId,
                                               ThunderEventHandler handler, Looper looper) {
        return new ThunderEngine(handler, looper);
    }

    public static void setLogCallback(LogCallback callback) {
    }

    // ---- room

    public int joinRoom(byte[] token, String roomName, String userId) {
        // The token is never read in this stub, so any token, even null, lets the join go ahead;
        // the Thunder SDK sends the token to its server to authenticate the join.
        if (roomName == null || roomName.isEmpty() || userId == null || userId.isEmpty()) {
            return ERR_INVALID_ARGUMENT;
        }
        final List<ThunderEngine> others;
        synchronized (ROOM_LOCK) {
            if (room != null) {
                return ERR_ALREADY_IN_ROOM;
            }
            room = roomName;
            uid = userId;
            List<ThunderEngine> members = ROOMS.get(roomName);
            if (members == null) {
                members = new ArrayList<>();
                ROOMS.put(roomName, members);
            }
            others = new ArrayList<>(members);
            members.add(this);
        }
        handler.post(() -> eventHandler.onJoinRoomSuccess(roomName, userId, 0));
        for (ThunderEngine other : others) {
            final String otherUid = other.uid;
            handler.post(() -> eventHandler.onUserJoined(otherUid, 0));
            other.handler.post(() -> other.eventHandler.onUserJoined(userId, 0));
        }
        scheduleVolumeReports();
        return 0;
    }

    public int leaveRoom() {
        final String myUid;
        final List<ThunderEngine> others;
        synchronized (ROOM_LOCK) {
            if (room == null) {
                return 0;
            }
            List<ThunderEngine> members = ROOMS.get(room);
            members.remove(this);
            if (members.isEmpty()) {
                ROOMS.remove(room);
            }
            others = new ArrayList<>(members);
            myUid = uid;
            room = null;
            uid = null;
        }
        handler.removeCallbacks(playVolumeTask);
        handler.removeCallbacks(captureVolumeTask);
        handler.post(() -> eventHandler.onLeaveRoom(new ThunderEventHandler.RoomStats()));
        for (ThunderEngine other : others) {
            other.handler.post(() -> other.eventHandler.onUserOffline(myUid, OFFLINE_QUIT));
        }
        return 0;
    }

    // ---- volume indication

    public int setAudioVolumeIndication(int intervalMs, int moreThanThd, int lessThanThd, int smooth) {
        synchronized (ROOM_LOCK) {
            playVolumeIntervalMs = intervalMs;
        }
        handler.removeCallbacks(playVolumeTask);
        scheduleVolumeReports();
        return 0;
    }

    public int enableCaptureVolumeIndication(int intervalMs, int moreThanThd, int lessThanThd, int smooth) {
        synchronized (ROOM_LOCK) {
            captureVolumeIntervalMs = intervalMs;
        }
        handler.removeCallbacks(captureVolumeTask);
        scheduleVolumeReports();
        return 0;
    }

    private void scheduleVolumeReports() {
        synchronized (ROOM_LOCK) {
            if (room == null) {
                return;
            }
            if (playVolumeIntervalMs > 0 && !handler.hasCallbacks(playVolumeTask)) {
                handler.postDelayed(playVolumeTask, playVolumeIntervalMs);
            }
            if (captureVolumeIntervalMs > 0 && !handler.hasCallbacks(captureVolumeTask)) {
                handler.postDelayed(captureVolumeTask, captureVolumeIntervalMs);
            }
        }
    }

    private void reportPlayVolumes() {
        List<ThunderEventHandler.AudioVolumeInfo> infos = new ArrayList<>();
        synchronized (ROOM_LOCK) {
            if (room == null || playVolumeIntervalMs <= 0) {
                return;
            }
            for (ThunderEngine member : ROOMS.get(room)) {
                if (member != this) {
                    ThunderEventHandler.AudioVolumeInfo info = new ThunderEventHandler.AudioVolumeInfo();
                    info.uid = member.uid;
                    infos.add(info);
                }
            }
            handler.postDelayed(playVolumeTask, playVolumeIntervalMs);
        }
        eventHandler.onPlayVolumeIndication(infos.toArray(new ThunderEventHandler.AudioVolumeInfo[0]), 0);
    }

    private void reportCaptureVolume() {
        synchronized (ROOM_LOCK) {
            if (room == null || captureVolumeIntervalMs <= 0) {
                return;
            }
            handler.postDelayed(captureVolumeTask, captureVolumeIntervalMs);
        }
        eventHandler.onCaptureVolumeIndication(0, 0, 0);
    }

    // ---- audio file players

    public ThunderAudioFilePlayer createAudioFilePlayer() {
        return new ThunderAudioFilePlayer(handler);
    }

    public void destroyAudioFilePlayer(ThunderAudioFilePlayer player) {
        if (player != null) {
            player.setPlayerNotify(null);
            player.close();
        }
    }

    // ---- settings with nothing to change here (no audio, no servers)

    public int setArea(int area) {
        return 0;
    }

    public int setUse64bitUid(boolean enable) {
        return 0;
    }

    public int setMediaMode(int mode) {
        return 0;
    }

    public int setRoomMode(int mode) {
        return 0;
    }

    public int setAudioSourceType(int sourceType) {
        return 0;
    }

    public int setAudioConfig(int profile, int commutMode, int scenarioMode) {
        return 0;
    }

    public int enableLoudspeaker(boolean enabled) {
        return 0;
    }

    public int setLoudSpeakerVolume(int volume) {
        return 0;
    }

    public int setMicVolume(int volume) {
        return 0;
    }

    public int stopLocalAudioStream(boolean stop) {
        return 0;
    }

    public int stopRemoteAudioStream(String uid, boolean stop) {
        return 0;
    }

    public int setEnableInEarMonitor(boolean enabled) {
        return 0;
    }

    public int setVoiceChanger(int mode) {
        return 0;
    }

    public int setSoundEffect(int mode) {
        return 0;
    }
}
