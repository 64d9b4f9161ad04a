/*
 * Wraps one RtcEngine voice instance behind IEngine. The constructor creates the engine with an
 * event handler and applies fixed audio settings. Most interface methods then forward through
 * engine() and do nothing when it is null. The handler turns SDK events into app effects: it
 * records the joined channel in AppState, posts a lock-text event, forwards errors, volumes,
 * connection changes and route changes to OpenCallManager under numeric codes, and reports
 * audio-mixing playback state to playCallback, which the setter can replace at any time.
 */
package io.agora.openacall

import com.melnotia.log.Logger
import com.melnotia.maimai.AppState
import com.melnotia.maimai.common.app.AppContext
import com.melnotia.maimai.common.util.ClipboardUtils
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.events.VoiceRoomEvents
import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import java.util.ArrayList

class AgoraEngine : IEngine {
    companion object {
        private const val TAG = "AgoraEngine"
        private const val TAG_HANDLER = "AgoraEngineEventHandler"
    }

    private var agoraEngine: RtcEngine? = null
    /**
     * The mixing-state handler reads this on every callback, so while it is null, state changes
     * are dropped through the safe calls.
     */
    @JvmField var playCallback: SimplePlayerCallback? = null

    fun setPlayCallback(callback: SimplePlayerCallback?) {
        playCallback = callback
    }

    fun getPlayCallback(): SimplePlayerCallback? = playCallback

    // 需在 init 之前初始化，RtcEngine.create 时传入
    private val agoraEventHandler = object : IRtcEngineEventHandler() {


        override fun onError(err: Int) {
            Logger.tag(TAG_HANDLER).debugAll("onError $err")
            // Errors reach OpenCallManager as code 9, with the raw error code passed both as an
            // int and inside the message text.
            OpenCallManager.getInstance().onExtraCallback(9, err, "error code = $err")

        }

        override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
            super.onJoinChannelSuccess(channel, uid, elapsed)
            Logger.tag(TAG_HANDLER).debugAll("onJoinChannelSuccess：channel -> " + channel + " , uid -> " + uid + " , elapsed -> " + elapsed)
            // The channel is stored before KitoAudioEngine is notified and the event is posted, so
            // both see the new AppState.joinedChannel.
            AppState.joinedChannel = channel
            KitoAudioEngine.getInstance().onJoinChannelSuccess()
            // The uid is posted as a string; the trailing empty-string concatenation does not
            // change its value.
            EventBusHelper.postMessage(VoiceRoomEvents.LockTextEvent(channel, uid.toString() + "", elapsed))

        }

        override fun onLeaveChannel(stats: RtcStats?) {
            super.onLeaveChannel(stats)
            // On leaving, the channel is cleared to an empty string rather than to null.
            AppState.joinedChannel = ""
            Logger.tag(TAG_HANDLER).debugAll("onLeaveChannel")

        }

        override fun onUserJoined(uid: Int, elapsed: Int) {
            Logger.tag(TAG_HANDLER).info("onUserJoined：" + uid + " , " + elapsed)

        }




        override fun onUserOffline(uid: Int, reason: Int) {
            Logger.tag(TAG_HANDLER).info("onUserOffline：" + uid + " , " + reason)
        }


        override fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int) {
            Logger.tag(TAG_HANDLER).info("onNetworkQuality：" + uid + " , " + txQuality + " , " + rxQuality)
            OpenCallManager.getInstance().onNetworkQuality(uid.toString(), txQuality, rxQuality)

        }

        /**
         * 回调 VolumeInfo
         */
        override fun onAudioVolumeIndication(infos: Array<AudioVolumeInfo>?, count: Int) {
            super.onAudioVolumeIndication(infos, count)

            // The list is built even when infos is null, so OpenCallManager still receives code 8
            // with an empty list; for example, uid 1001 at volume 120 becomes VolumeInfo("1001",
            // 120).
            val volumes = ArrayList<VolumeInfo>()
            Logger.tag(TAG_HANDLER).info("onAudioVolumeIndication size=" + (infos?.size))
            if (infos != null) {
                for (audioVolumeInfo in infos) {
                    Logger.tag(TAG_HANDLER).info("onAudioVolumeIndication size=" + infos?.size + ", uid=" + audioVolumeInfo.uid + " " + audioVolumeInfo.volume)
                    volumes.add(VolumeInfo(audioVolumeInfo.uid.toString() + "", audioVolumeInfo.volume))
                }
            }
            OpenCallManager.getInstance().onExtraCallback(8, volumes)
        }

        override fun onConnectionLost() {
            Logger.tag(TAG_HANDLER).info("onConnectionLost")
            // Lost and interrupted connections are reported identically, as code 13 with value 3,
            // so a receiver cannot tell them apart.
            OpenCallManager.getInstance().onExtraCallback(13, 3)
        }


        override fun onConnectionInterrupted() {
            Logger.tag(TAG_HANDLER).info("onConnectionInterrupted")
            OpenCallManager.getInstance().onExtraCallback(13, 3)

        }

        override fun onAudioRouteChanged(routing: Int) {

            Logger.tag(TAG_HANDLER).info("onAudioRouteChanged $routing")
            // The raw routing value is passed through unchanged under code 18.
            OpenCallManager.getInstance().onExtraCallback(18, routing)
        }

        /**
         * 返回客户端混音文件播放状态及错误信息的回调
         *
         * @param state
         * @param errorCode
         */

        override fun onAudioMixingStateChanged(state: Int, errorCode: Int) {
            Logger.tag(TAG_HANDLER).debugAll("onAudioMixingStateChanged $state, ${errorCode}")
            super.onAudioMixingStateChanged(state,errorCode)

            // Any state outside 710–714 is ignored.
            when(state){
                710->{//710
                   //开始播放通知
                    playCallback?.onAudioFilePlaying()
                }
                711->{//711
                    //暂停播放通知
                    playCallback?.onAudioFilePause()
                }
                712->{//712
                    //播放已恢复通知
                    playCallback?.onAudioFileResume()
                }
                713->{
                    //播放完成 或 停止播放通知:
                    var currentPosition=engine()?.audioMixingCurrentPosition ?: 0
                    var duration=engine()?.audioMixingDuration ?: 0
                    // 播放完成
                    if (currentPosition != 0 && duration != 0 && currentPosition >= duration) {
                        playCallback?.onAudioFilePlayEnd()

                    } else {// 停止播放
                       playCallback?.onAudioFileStop()
                    }
                }
                714->{//714
                   //播放错误通知:

                     playCallback?.onAudioFilePlayError(errorCode)
                }
            }


        }


        /**
         * 非致命性问题（警告）的回调
         */


        override fun onWarning(warn: Int) {
            super.onWarning(warn)
            Logger.tag(TAG_HANDLER).debugAll("onWarning $warn")
        }



    }




    init {
        //test环境 密钥
       val appId=  if (ClipboardUtils.isTestEnvironment()) "YOUR_AGORA_TEST_APP_ID" else "YOUR_AGORA_APP_ID"
        agoraEngine = RtcEngine.create(AppContext.getContext(), appId, agoraEventHandler)
       //设置提供一组统一的默认参数，来优化在不同类型房间里的音频质量

        agoraEngine?.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION)
        //启用音频功能
        agoraEngine?.enableAudio()
        // 启用说话者音量提示
        agoraEngine?.enableAudioVolumeIndication(250,3,true)

        /**
         * 设置通话模式中音频路由为扬声器
         * 通话模式的默认音频路由是听筒，直播模式是扬声器
         * 当加入频道前调用该接口加入频道时，会将音频路由切换为扬声器
         */
      agoraEngine?.setDefaultAudioRoutetoSpeakerphone(true)

        /**
         * 开启关闭本地音频采集。 true：开启本地音频采集 ;false：关闭本地音频采集
         */
      agoraEngine?.enableLocalAudio(true)
        /**
         * 调整录音音量
         * 调节设备麦克风采集的音量
         */
       agoraEngine?.adjustRecordingSignalVolume(200)


        // SDK logs are written to an agora file inside the app's external cache directory.
        val logFile = "${AppContext.getContext().externalCacheDir}/agora"
        agoraEngine?.setLogFile(logFile)

    }


    /**
     * Every forwarding method goes through this accessor, so a null engine turns each of them into
     * a no-op.
     */
    fun engine(): RtcEngine? {
        return agoraEngine
    }

    /**
     * 设置音质
     *
     * @param profile  选择预定义的 Profile
     * @param scenario 选择预定义场景
     */
    override fun setAudioProfile(profile: Int, scenario: Int) {
        engine()?.setAudioProfile(profile, scenario)

    }



    /**
     * 加入频道
     *
     * @param rtcToken Agora.IO Token
     * @param channel  频道名称
     * @param uid      uid
     */
    override fun joinChannel(rtcToken: String?, channel: String?, uid: Long): Int {
        // Each join re-applies the speakerphone, profile and default route set in init, so any
        // setEnableSpeakerphone change made between joins is reset here.
        engine()?.setEnableSpeakerphone(true)
        engine()?.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION)
        engine()?.setDefaultAudioRoutetoSpeakerphone(true)
        // The Long uid is narrowed through KitoAudioEngine.uidToInt and the optional info is left
        // empty; the method returns 1 when there is no engine, otherwise the SDK's result.
        return engine()?.joinChannel(rtcToken, channel, "", KitoAudioEngine.getInstance().uidToInt(uid)) ?: 1
    }


    override fun leaveChannel(channel: String?): Int {
        // The channel argument is not used; the engine leaves its current channel, and the method
        // returns 1 when there is no engine.
        return engine()?.leaveChannel() ?: 1
    }

    override fun enableEngine() {
        // Enable and disable only mute or unmute the local stream; neither creates nor releases
        // the engine.
        engine()?.muteLocalAudioStream(false)
    }

    override fun disableEngine() {
        engine()?.muteLocalAudioStream(true)
    }

    override fun muteLocalAudioStream(mute: Boolean) {
        engine()?.muteLocalAudioStream(mute)
    }

    override fun adjustPlaybackSignalVolume(volume: Int) {
        engine()?.adjustPlaybackSignalVolume(volume)
    }

    fun destroyPlayer() {
        // Only audio mixing is stopped; the RtcEngine instance itself is kept.
        engine()?.stopAudioMixing()
    }

    override fun adjustMicVolume(volume: Int) {
        engine()?.adjustRecordingSignalVolume(volume)
    }

    override fun muteRemoteAudioStream(uid: Long, muted: Boolean) {
        // The uid is narrowed the same way as in joinChannel, so remote mutes address ids in the
        // same form used when joining.
        engine()?.muteRemoteAudioStream(KitoAudioEngine.getInstance().uidToInt(uid), muted)
    }

    override fun setEnableSpeakerphone(enable: Boolean) {
        engine()?.setEnableSpeakerphone(enable)
    }

    override fun setEnableInEarMonitor(enable: Boolean) {
        engine()?.enableInEarMonitoring(enable)
    }

    /**
     * 将音效风格映射为 Agora 音效预设值，未知风格关闭音效
     */
    override fun switchSoundEffectStyle(style: Int) {
        // Styles 2 and 10 share one preset, and any unlisted style maps to 0, which the doc
        // comment says turns effects off.
        val preset = when (style) {
            1 -> 33621760
            2, 10 -> 33686528
            3 -> 33687296
            4 -> 33686784
            5 -> 33685760
            9 -> 33687040
            103 -> 33620224
            109 -> 33621504
            else -> 0
        }
        engine()?.setAudioEffectPreset(preset)
    }

    override fun switchChannel(rtcToken: String?, channel: String?) {
        engine()?.switchChannel(rtcToken, channel)
    }

    // 空实现
    override fun setAudioSourceType(sourceType: Int) {}

}
