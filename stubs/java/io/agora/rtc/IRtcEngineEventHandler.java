// Stand-in for the Agora RTC SDK (3.x): only the callbacks this app overrides.
// The stand-in RtcEngine calls them on its own background thread, as the SDK does.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    public static class RtcStats {
    }

    public static class AudioVolumeInfo {
        /** 0 stands for the local user. */
        public int uid;
        public int volume;
    }

    public void onError(int err) {
    }

    public void onWarning(int warn) {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    public void onConnectionLost() {
    }

    public void onConnectionInterrupted() {
    }

    public void onAudioRouteChanged(int routing) {
    }

    /** state: 710 playing, 711 paused, 712 resumed, 713 stopped or finished, 714 failed. */
    public void onAudioMixingStateChanged(int state, int errorCode) {
    }
}
