package io.agora.openacall;

/**
 * What the room's voice engines (Agora, YY/Thunder) do; KitoAudioEngine sends its calls to the one
 * in use.
 */
public interface IEngine {

    void setAudioSourceType(int sourceType);

    void setAudioProfile(int profile, int scenario);

    /**
     * Moves to another channel without leaving the engine (engines that cannot do this ignore it).
     */
    void switchChannel(String rtcToken, String channel);

    /**
     * 0 on success.
     */
    int joinChannel(String rtcToken, String channel, long uid);

    int leaveChannel(String channel);

    void enableEngine();

    void disableEngine();

    void muteLocalAudioStream(boolean mute);

    void adjustPlaybackSignalVolume(int volume);

    void adjustMicVolume(int volume);

    void muteRemoteAudioStream(long uid, boolean muted);

    void setEnableSpeakerphone(boolean enable);

    void setEnableInEarMonitor(boolean enable);

    void switchSoundEffectStyle(int style);
}
