/*
 * Adapts a ThunderEngine voice instance to the IEngine interface used by the call layer. The init
 * block builds the engine once, with its event handler, on the main Looper, then applies
 * volume-report and room settings. Every IEngine call afterwards forwards to that instance. While
 * it is null, a call does nothing, or returns 1 if it returns a code. Events flow the other way:
 * the handler turns errors, connection drops, route changes and volume reports into numbered
 * OpenCallManager extra callbacks. Joining and leaving a room keep AppState.joinedChannel current.
 */
package io.agora.openacall

import android.os.Looper
import com.melnotia.maimai.AppState
import com.melnotia.maimai.UserSession
import com.melnotia.maimai.common.app.AppContext
import com.melnotia.maimai.common.util.ClipboardUtils
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.events.VoiceRoomEvents
import com.thunder.livesdk.ThunderAudioFilePlayer
import com.thunder.livesdk.ThunderEngine
import com.thunder.livesdk.ThunderEventHandler

class YYEngine : IEngine {

    /**
     * Nullable, so every use below goes through ?. and quietly becomes a no-op while no engine
     * exists.
     */
    private var yyEngine: ThunderEngine? = null

    private val yyEventHandler: ThunderEventHandler = object : ThunderEventHandler() {

        override fun onError(errorCode: Int) {
            OpenCallManager.getInstance().onExtraCallback(
                9,
                errorCode, "error code = $errorCode"
            )
        }

        // Order on success: record the room in AppState, tell KitoAudioEngine the channel is
        // joined, then post a LockTextEvent carrying the room, uid and elapsed time.
        override fun onJoinRoomSuccess(roomName: String, uid: String, elapsed: Int) {
                AppState.joinedChannel = roomName

                KitoAudioEngine.getInstance().onJoinChannelSuccess()

            EventBusHelper.postMessage(
                VoiceRoomEvents.LockTextEvent(
                    roomName,
                    uid.toString(),
                    elapsed
                )
            )
        }

        // Resets to the empty string, which the next successful join overwrites.
        override fun onLeaveRoom(stats: ThunderEventHandler.RoomStats) {
            AppState.joinedChannel = ""
        }

        override fun onSdkAuthResult(result: Int) {
        }

        override fun onUserJoined(userName: String, elapsed: Int) {

        }

        override fun onUserOffline(userName: String, reason: Int) {
        }

        override fun onNetworkQuality(userName: String, txQuality: Int, rxQuality: Int) {
            OpenCallManager.getInstance().onNetworkQuality(userName, txQuality, rxQuality)
        }

        override fun onTokenWillExpire(token: ByteArray) {
        }

        override fun onBizAuthResult(bRTMP: Boolean, result: Int) {
        }

        override fun onRecvUserAppMsgData(data: ByteArray, userName: String) {
        }

        override fun onSendAppMsgDataFailedStatus(status: Int) {
        }

        override fun onAudioPlayData(
            data: ByteArray,
            size: Long,
            version: Long,
            userName: String,
            pts: Long
        ) {
        }

        override fun onAudioCapturePcmData(
            data: ByteArray,
            buff_len: Int,
            sampleFmt: Int,
            sampleRate: Int
        ) {
        }

        override fun onAudioPlaySpectrumData(byteArray: ByteArray) {
        }

        override fun onAudioRenderPcmData(
            data: ByteArray,
            buff_len: Int,
            duration: Long,
            sampleRate: Int,
            decType: Int
        ) {
        }

        // Lost and interrupted connections both report code 13 with value 3, so listeners cannot
        // tell the two apart.
        override fun onConnectionLost() {
            OpenCallManager.getInstance().onExtraCallback(13,
                3)
        }

        override fun onConnectionInterrupted() {
            OpenCallManager.getInstance().onExtraCallback(13,
                3)
        }

        override fun onUserBanned(banned: Boolean) {
        }

        override fun onRemoteAudioStopped(uid: String, stop: Boolean) {
        }

        override fun onPlayVolumeIndication(
            infos: Array<out ThunderEventHandler.AudioVolumeInfo>,
            totalVolume: Int
        ) {
            // An empty infos array still produces a callback, with an empty list.
            val volumeInfoList : MutableList<VolumeInfo?> = ArrayList()
            for (info in infos){
                // Uids are passed on as strings, the same form the local capture entry below uses.
                val thunderInfo = VolumeInfo(info.uid.toString(),  info.volume)
                volumeInfoList.add(thunderInfo)
            }

            OpenCallManager.getInstance().onExtraCallback(8,volumeInfoList)

        }

        override fun onCaptureVolumeIndication(
            volume: Int,
            deviceVolume: Int,
            VADStat: Int
        ) {
            val volumeInfoList : MutableList<VolumeInfo?> = ArrayList()

            // The local user's entry carries the capture volume as its value and goes out under the same
            // callback code and list shape as remote volumes.
            val volumeInfo = VolumeInfo(UserSession.getUid().toString(),
                volume
            )
            volumeInfoList.add(volumeInfo)
            OpenCallManager.getInstance().onExtraCallback(8, volumeInfoList)

        }


        // The routing value is forwarded unchanged under code 18.
        override fun onAudioRouteChanged(routing: Int) {
            OpenCallManager.getInstance().onExtraCallback(18,routing)
        }
    }

    init {

        // ClipboardUtils.isTestEnv() picks which app id the engine is created with.
        val yyAppId = if (ClipboardUtils.isTestEnv()) {
            "YOUR_TEST_APP_ID"
        } else {
            "YOUR_APP_ID"
        }
        // The main Looper is passed here, so the handler's callbacks are driven by the main
        // thread's loop.
        yyEngine = ThunderEngine.createWithLoop(
            AppContext.getContext(),
            yyAppId,
            0,
            yyEventHandler,
            Looper.getMainLooper()
        )
        // Remote playback and local capture indications get identical arguments, so both feed code
        // 8 lists configured alike.
        yyEngine?.setAudioVolumeIndication(250, 3, 0, 0)
        yyEngine?.enableCaptureVolumeIndication(250, 3, 0, 0)
        yyEngine?.setArea(1)
        yyEngine?.setUse64bitUid(true)

        yyEngine?.setMediaMode(2)
        yyEngine?.setRoomMode(4)
        // SDK log output is discarded
        ThunderEngine.setLogCallback({ _, _, _ ->
        })
    }


    override fun setAudioSourceType(sourceType: Int) {
        yyEngine?.setAudioSourceType(sourceType)

    }

    override fun setAudioProfile(profile: Int, scenario: Int) {
        yyEngine?.setAudioConfig(profile,0,scenario)
    }

    override fun switchChannel(rtcToken: String?, channel: String?) {

    }

    /**
     * The loudspeaker is switched on before every join, overriding any earlier
     * setEnableSpeakerphone(false).
     */
    override fun joinChannel(
        rtcToken: String?,
        channel: String?,
        uid: Long
    ): Int {
        yyEngine?.enableLoudspeaker(true)
        // The token goes in as UTF-8 bytes, or null when absent, and the numeric uid as its
        // decimal string. Returns 1 when no engine exists.
        return yyEngine?.joinRoom(rtcToken?.toByteArray(), channel, "" + uid) ?: 1

    }

    /**
     * The channel argument is not used. The SDK's onLeaveRoom callback later clears
     * AppState.joinedChannel.
     */
    override fun leaveChannel(channel: String?): Int {
        return yyEngine?.leaveRoom() ?: 1
    }

    /**
     * Enabling and disabling map to unmuting and muting the local audio stream, the same call
     * muteLocalAudioStream makes.
     */
    override fun enableEngine() {
        yyEngine?.stopLocalAudioStream(false)
    }

    override fun disableEngine() {
        yyEngine?.stopLocalAudioStream(true)
    }

    override fun muteLocalAudioStream(mute: Boolean) {
        yyEngine?.stopLocalAudioStream(mute)
    }

    override fun adjustPlaybackSignalVolume(volume: Int) {

        // Playback signal volume is applied as the loudspeaker volume.
        yyEngine?.setLoudSpeakerVolume(volume)
    }

    override fun adjustMicVolume(volume: Int) {
        // 设置麦克风输入音量
        yyEngine?.setMicVolume(volume)
    }

    override fun muteRemoteAudioStream(uid: Long, muted: Boolean) {

        // The uid is sent as a decimal string, the same form joinChannel uses.
        yyEngine?.stopRemoteAudioStream("" + uid, muted)
    }

    override fun setEnableSpeakerphone(enable: Boolean) {
        yyEngine?.enableLoudspeaker(enable)
    }

    override fun setEnableInEarMonitor(enable: Boolean) {
        yyEngine?.setEnableInEarMonitor(enable)
    }

    override fun switchSoundEffectStyle(style: Int) {

        // Values above 100 select a reverb by remainder: 103 clears the voice changer and sets
        // sound effect 3. Exactly 100 is not above 100, so it reaches the last branch as voice
        // changer 100.
        if (style > 100) {
            //混响类
            yyEngine?.setVoiceChanger(0)
            yyEngine?.setSoundEffect(style % 100)
        } else if (style == 0) {
            //无音效
            yyEngine?.setVoiceChanger(0)
            yyEngine?.setSoundEffect(0)
        } else {
            //音色类
            yyEngine?.setSoundEffect(0)
            yyEngine?.setVoiceChanger(style)
        }
    }


    /**
     * Returns null when no engine exists. A player made here should be released through
     * destroyAudioFilePlayer on this same instance.
     */
    fun createAudioFilePlayer(): ThunderAudioFilePlayer? {
        return yyEngine?.createAudioFilePlayer()
    }

    fun destroyAudioFilePlayer(player: ThunderAudioFilePlayer?) {
        yyEngine?.destroyAudioFilePlayer(player)
    }

    companion object {

        private const val TAG = "YYEngine"

        private const val TAG_HANDLER = "YYEngineEventHandler"
    }
}
