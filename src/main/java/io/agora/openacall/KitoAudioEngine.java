package io.agora.openacall;

import android.text.TextUtils;

import com.melnotia.log.Logger;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The room's voice engine: the YY (Thunder) engine for rooms whose token provider is "yy", the
 * Agora engine otherwise. Every engine call goes to the one in use; the channel, the local mute and
 * in-ear state are kept here so they survive a switch. Audio file players made here follow the
 * switch.
 */
public final class KitoAudioEngine implements IEngine {

    private static final String TAG = "KitoAudioEngine";
    /**
     * RoomInfo.tokenProvider of rooms served by the YY engine.
     */
    public static final String PROVIDER_YY = "yy";

    /**
     * Kotlin-style access for Java callers: KitoAudioEngine.Companion.getInstance().
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public KitoAudioEngine getInstance() {
            return KitoAudioEngine.getInstance();
        }
    }

    private static volatile KitoAudioEngine instance;

    public static KitoAudioEngine getInstance() {
        if (instance == null) {
            synchronized (KitoAudioEngine.class) {
                if (instance == null) {
                    instance = new KitoAudioEngine();
                }
            }
        }
        return instance;
    }

    private IEngine engine;
    private String channel = "";
    private boolean localAudioStopped;
    private boolean inEar;
    private final List<AudioFilePlayer> players = new ArrayList<>();

    private KitoAudioEngine() {
    }

    private static boolean wantsYY() {
        RoomInfo roomInfo = RoomManagerUtils.getRoomInfo();
        return roomInfo != null && PROVIDER_YY.equalsIgnoreCase(roomInfo.tokenProvider);
    }

    private synchronized IEngine engine() {
        if (engine == null) {
            engine = wantsYY() ? new YYEngine() : new AgoraEngine();
            Logger.tag(TAG).info("engine created: %s", engine.getClass().getSimpleName());
        }
        return engine;
    }

    /**
     * Makes the engine the current room asks for ready (before joining its channel).
     */
    public void initEngine() {
        if (engine != null && (engine instanceof YYEngine) != wantsYY()) {
            switchEngine();
        } else {
            engine();
        }
    }

    /**
     * Moves to the engine the current room asks for: the old one leaves its channel and stops, open
     * players are reloaded on the new one. The caller joins again afterwards.
     */
    public void switchEngine() {
        IEngine old;
        synchronized (this) {
            old = engine;
            if (old != null && (old instanceof YYEngine) == wantsYY()) {
                return;
            }
            engine = null;
        }
        List<AudioFilePlayer> open;
        synchronized (players) {
            open = new ArrayList<>(players);
        }
        for (AudioFilePlayer player : open) {
            player.needSwitch();
        }
        if (old != null) {
            old.leaveChannel(channel);
            old.disableEngine();
        }
        channel = "";
        IEngine now = engine();
        for (AudioFilePlayer player : open) {
            player.switchEngine(now);
        }
    }

    public boolean isYYEngine() {
        return engine() instanceof YYEngine;
    }

    /**
     * The engine-side int uid (Agora takes 32-bit uids: the low 32 bits of the account uid).
     */
    public int uidToInt(long uid) {
        return (int) uid;
    }

    /**
     * Whether an engine-reported uid (text) is the account uid: the same number, or the account's
     * 32-bit engine uid (signed or unsigned).
     */
    public boolean equalsUid(long uid, String engineUid) {
        if (TextUtils.isEmpty(engineUid)) {
            return false;
        }
        String s = engineUid.trim();
        if (s.equals(String.valueOf(uid))) {
            return true;
        }
        int asInt = uidToInt(uid);
        return s.equals(String.valueOf(asInt)) || s.equals(String.valueOf(asInt & 0xFFFFFFFFL));
    }

    public boolean equalsUid(long uid, long other) {
        return equalsUid(uid, String.valueOf(other));
    }

    /**
     * Called by the engine when it has joined: the local mute state is applied again.
     */
    public void onJoinChannelSuccess() {
        engine().muteLocalAudioStream(localAudioStopped);
    }

    public String getChannel() {
        return channel;
    }

    public boolean localAudioIsStop() {
        return localAudioStopped;
    }

    public boolean isInEar() {
        return inEar;
    }

    public AudioFilePlayer createPlayer(String tag) {
        AudioFilePlayer player;
        synchronized (players) {
            player = new AudioFilePlayer(engine(), tag);
            players.add(player);
        }
        return player;
    }

    public void destroyPlayer(AudioFilePlayer player) {
        synchronized (players) {
            players.remove(player);
        }
    }

    @Override
    public void setAudioSourceType(int sourceType) {
        engine().setAudioSourceType(sourceType);
    }

    @Override
    public void setAudioProfile(int profile, int scenario) {
        engine().setAudioProfile(profile, scenario);
    }

    @Override
    public void switchChannel(String rtcToken, String channel) {
        engine().switchChannel(rtcToken, channel);
        this.channel = channel == null ? "" : channel;
    }

    @Override
    public int joinChannel(String rtcToken, String channel, long uid) {
        int result = engine().joinChannel(rtcToken, channel, uid);
        if (result == 0) {
            this.channel = channel == null ? "" : channel;
        }
        return result;
    }

    @Override
    public int leaveChannel(String channel) {
        int result = engine().leaveChannel(channel);
        if (result == 0) {
            this.channel = "";
        }
        return result;
    }

    @Override
    public void enableEngine() {
        engine().enableEngine();
    }

    @Override
    public void disableEngine() {
        engine().disableEngine();
    }

    @Override
    public void muteLocalAudioStream(boolean mute) {
        localAudioStopped = mute;
        engine().muteLocalAudioStream(mute);
    }

    @Override
    public void adjustPlaybackSignalVolume(int volume) {
        engine().adjustPlaybackSignalVolume(volume);
    }

    @Override
    public void adjustMicVolume(int volume) {
        engine().adjustMicVolume(volume);
    }

    @Override
    public void muteRemoteAudioStream(long uid, boolean muted) {
        engine().muteRemoteAudioStream(uid, muted);
    }

    @Override
    public void setEnableSpeakerphone(boolean enable) {
        engine().setEnableSpeakerphone(enable);
    }

    @Override
    public void setEnableInEarMonitor(boolean enable) {
        inEar = enable;
        engine().setEnableInEarMonitor(enable);
    }

    @Override
    public void switchSoundEffectStyle(int style) {
        engine().switchSoundEffectStyle(style);
    }
}
