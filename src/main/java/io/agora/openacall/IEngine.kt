package io.agora.openacall

/**
 * One audio SDK behind [KitoAudioEngine]: the Agora engine ([AgoraEngine]) or the YY Thunder engine
 * ([YYEngine]).
 */
interface IEngine {

    fun setAudioProfile(profile: Int, scenario: Int)

    /** Returns 0 when the join was started. */
    fun joinChannel(rtcToken: String?, channel: String?, uid: Long): Int

    /** Returns 0 when the leave was started. */
    fun leaveChannel(channel: String?): Int

    fun enableEngine()

    fun disableEngine()

    fun muteLocalAudioStream(mute: Boolean)

    fun adjustPlaybackSignalVolume(volume: Int)

    fun adjustMicVolume(volume: Int)

    fun muteRemoteAudioStream(uid: Long, muted: Boolean)

    fun setEnableSpeakerphone(enable: Boolean)

    fun setEnableInEarMonitor(enable: Boolean)

    fun switchSoundEffectStyle(style: Int)

    fun switchChannel(rtcToken: String?, channel: String?)

    fun setAudioSourceType(sourceType: Int)
}
