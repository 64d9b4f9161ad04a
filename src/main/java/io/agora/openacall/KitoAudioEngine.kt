package io.agora.openacall

import android.text.TextUtils
import com.melnotia.log.Logger
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils

/**
 * The room's audio engine: holds the SDK engine the current room's token is for (Agora or YY
 * Thunder, from RoomInfo.tokenProvider), the channel it is in, the local mute and in-ear state,
 * and the file players made on it, which move along when the engine is switched.
 */
class KitoAudioEngine private constructor() {

    companion object {
        private const val TAG = "KitoAudioEngine"

        /** RoomInfo.tokenProvider of a room whose token is for the YY Thunder engine. */
        const val PROVIDER_YY = "yy"

        /** RoomInfo.tokenProvider of a room whose token is for the Agora engine (also the default). */
        const val PROVIDER_AGORA = "agora"

        private val INSTANCE: KitoAudioEngine by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { KitoAudioEngine() }

        fun getInstance(): KitoAudioEngine {
            return INSTANCE
        }
    }

    private var engine: IEngine? = null
    private val players = ArrayList<AudioFilePlayer>()
    private var localAudioStop = false
    private var inEar = false

    /** The channel joined (or being joined), null when in none. */
    var channel: String? = null
        private set

    val isYYEngine: Boolean
        get() = engine is YYEngine

    /** Makes the engine for the current room's token provider, unless that one is made already. */
    @Synchronized
    fun initEngine() {
        val engine = engine
        if (engine == null) {
            this.engine = createEngine()
        } else if ((engine is YYEngine) != roomWantsYY()) {
            switchEngine()
        }
    }

    /**
     * Leaves the channel on the current engine and moves to the engine of the current room's token
     * provider; open file players are reloaded on it. The caller joins again.
     */
    @Synchronized
    fun switchEngine() {
        val old = engine
        Logger.tag(TAG).debugAll("switchEngine: from " + old?.javaClass?.simpleName)
        players.forEach { it.needSwitch() }
        if (old != null && channel != null) {
            old.leaveChannel(channel)
        }
        channel = null
        val created = createEngine()
        engine = created
        ArrayList(players).forEach { it.switchEngine(created) }
    }

    private fun roomWantsYY(): Boolean {
        return TextUtils.equals(RoomManagerUtils.getRoomInfo()?.tokenProvider, PROVIDER_YY)
    }

    private fun createEngine(): IEngine {
        val created: IEngine = if (roomWantsYY()) YYEngine() else AgoraEngine()
        Logger.tag(TAG).debugAll("createEngine: " + created.javaClass.simpleName)
        return created
    }

    private fun engine(): IEngine {
        if (engine == null) {
            initEngine()
        }
        return engine!!
    }

    // ---- channel

    fun joinChannel(rtcToken: String?, channel: String?, uid: Long): Int {
        val ret = engine().joinChannel(rtcToken, channel, uid)
        Logger.tag(TAG).debugAll("joinChannel: $channel, uid $uid -> $ret")
        if (ret == 0) {
            this.channel = channel
        }
        return ret
    }

    fun leaveChannel(channel: String?): Int {
        val ret = engine?.leaveChannel(channel) ?: 0
        Logger.tag(TAG).debugAll("leaveChannel: $channel -> $ret")
        if (ret == 0) {
            this.channel = null
        }
        return ret
    }

    fun switchChannel(rtcToken: String?, channel: String?) {
        engine().switchChannel(rtcToken, channel)
        this.channel = channel
    }

    /** The engine joined: the local stream is set again as last asked, the join reset it. */
    fun onJoinChannelSuccess() {
        Logger.tag(TAG).debugAll("onJoinChannelSuccess: $channel, localAudioStop $localAudioStop")
        engine?.muteLocalAudioStream(localAudioStop)
    }

    // ---- local and remote audio

    fun setAudioProfile(profile: Int, scenario: Int) {
        engine().setAudioProfile(profile, scenario)
    }

    fun setAudioSourceType(sourceType: Int) {
        engine().setAudioSourceType(sourceType)
    }

    fun enableEngine() {
        localAudioStop = false
        engine().enableEngine()
    }

    fun disableEngine() {
        localAudioStop = true
        engine().disableEngine()
    }

    fun muteLocalAudioStream(mute: Boolean) {
        localAudioStop = mute
        engine().muteLocalAudioStream(mute)
    }

    /** True while the local audio stream is not sent. */
    fun localAudioIsStop(): Boolean {
        return localAudioStop
    }

    fun adjustMicVolume(volume: Int) {
        engine().adjustMicVolume(volume)
    }

    fun adjustPlaybackSignalVolume(volume: Int) {
        engine().adjustPlaybackSignalVolume(volume)
    }

    fun muteRemoteAudioStream(uid: Long, muted: Boolean) {
        engine().muteRemoteAudioStream(uid, muted)
    }

    fun setEnableSpeakerphone(enable: Boolean) {
        engine().setEnableSpeakerphone(enable)
    }

    fun setEnableInEarMonitor(enable: Boolean) {
        inEar = enable
        engine().setEnableInEarMonitor(enable)
    }

    fun isInEar(): Boolean {
        return inEar
    }

    fun switchSoundEffectStyle(style: Int) {
        engine().switchSoundEffectStyle(style)
    }

    // ---- uids

    /** The Agora engine takes 32-bit uids: the low 32 bits of the user id. */
    fun uidToInt(uid: Long): Int {
        return uid.toInt()
    }

    /**
     * Whether a uid from an engine callback (the YY engine's 64-bit uid, or the Agora engine's
     * 32-bit one, in decimal) is the user id.
     */
    fun equalsUid(uid: Long, engineUid: String?): Boolean {
        if (TextUtils.equals(uid.toString(), engineUid)) {
            return true
        }
        return !isYYEngine && TextUtils.equals(uidToInt(uid).toString(), engineUid)
    }

    // ---- file players

    /** A file player on the current engine; [tag] says what it plays (AudioFilePlayer.TAG_*). */
    @Synchronized
    fun createPlayer(tag: String): AudioFilePlayer {
        val player = AudioFilePlayer(engine(), tag)
        players.add(player)
        return player
    }

    @Synchronized
    fun destroyPlayer(player: AudioFilePlayer) {
        players.remove(player)
    }
}
