// Stand-in for the Thunder live SDK: only the callbacks this app overrides.
// The stand-in ThunderEngine calls them on the looper it was created with.
package com.thunder.livesdk;

public abstract class ThunderEventHandler {

    public static class RoomStats {
    }

    public static class AudioVolumeInfo {
        public String uid;
        public int volume;
    }

    public void onError(int errorCode) {
    }

    public void onJoinRoomSuccess(String roomName, String uid, int elapsed) {
    }

    public void onLeaveRoom(RoomStats stats) {
    }

    public void onSdkAuthResult(int result) {
    }

    public void onBizAuthResult(boolean bPublish, int result) {
    }

    public void onUserJoined(String uid, int elapsed) {
    }

    public void onUserOffline(String uid, int reason) {
    }

    public void onUserBanned(boolean status) {
    }

    public void onNetworkQuality(String uid, int txQuality, int rxQuality) {
    }

    public void onTokenWillExpire(byte[] token) {
    }

    public void onConnectionLost() {
    }

    public void onConnectionInterrupted() {
    }

    public void onRemoteAudioStopped(String uid, boolean stop) {
    }

    public void onAudioRouteChanged(int routing) {
    }

    /** Play volume of the other users in the room. */
    public void onPlayVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    /** Volume of the local capture. */
    public void onCaptureVolumeIndication(int totalVolume, int cpt, int micVolume) {
    }

    public void onRecvUserAppMsgData(byte[] data, String uid) {
    }

    public void onSendAppMsgDataFailedStatus(int status) {
    }

    public void onAudioPlayData(byte[] data, long cpt, long pts, String uid, long duration) {
    }

    public void onAudioCapturePcmData(byte[] data, int dataSize, int sampleRate, int channel) {
    }

    public void onAudioRenderPcmData(byte[] data, int dataSize, long duration, int sampleRate, int channel) {
    }

    public void onAudioPlaySpectrumData(byte[] data) {
    }
}
