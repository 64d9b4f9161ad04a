/*
 * Gives one file-player interface over two audio engines: with a YYEngine it drives a
 * ThunderAudioFilePlayer, with an AgoraEngine it drives that engine's audio mixing. Each control
 * call goes to both sides, and the side that is null is skipped. Engine events arrive at
 * innerPlayerCallback, which updates isPlaying and passes them on to the callback given to
 * setPlayerNotify. An engine switch needs needSwitch first, while the old engine still reports its
 * position, then switchEngine. The first onAudioFilePlaying after that seeks back or pauses.
 */
package io.agora.openacall

import android.text.TextUtils
import com.melnotia.log.Logger
import com.melnotia.maimai.AppState
import com.thunder.livesdk.ThunderAudioFilePlayer

/**
 * If engine is null or neither YYEngine nor AgoraEngine, both sides stay null and every control
 * call does nothing.
 */
class AudioFilePlayer(engine: IEngine?, val tag: String) {

    companion object {

        const val TAG_SING_MIX = "sing_mix"
        const val TAG_SING_ORIGIN = "sing_origin"
        const val TAG_MIX = "mix"
        const val TAG_QURAN = "quran"

        private const val TAG = "AudioPlayer"

    }

    private var filePlayer: ThunderAudioFilePlayer? = null
    private var yyEngine: YYEngine? = null
    private var agoraEngine: AgoraEngine? = null

    private var outPlayerCallback: SimplePlayerCallback? = null
    private val innerPlayerCallback = object : SimplePlayerCallback() {

        override fun onAudioFilePlaying() {
            super.onAudioFilePlaying()
            Logger.tag(TAG).debugAll("onAudioFilePlaying")
            isPlaying = true
            outPlayerCallback?.onAudioFilePlaying()
            // Runs only on the first playing event after switchEngine reloads the file. If it was
            // playing at 42000 ms, seek(42000) resumes there; otherwise the reload is paused. The
            // flags are cleared so later playing events don't seek again.
            if (switchNeedLoad) {
                //新引擎加载该文件
                if (switchNeedPlay) {
                    seek(switchNeedPlayMS)
                }else{
                    pause()
                }
                switchNeedLoad = false
                switchNeedPlay = false

                // Pairs with onDestroySingOriginPlayer in switchEngine, which is sent when a
                // sing_mix player moves to Agora.
                if(tag== TAG_SING_MIX){
                    outPlayerCallback?.onRestoreSingOriginPlayer()
                }
            }
        }

        override fun onAudioFileResume() {
            super.onAudioFileResume()
            Logger.tag(TAG).debugAll("onAudioFileResume")
            isPlaying = true
            outPlayerCallback?.onAudioFileResume()
        }

        override fun onAudioFilePause() {
            super.onAudioFilePause()
            Logger.tag(TAG).debugAll("onAudioFilePause")
            isPlaying = false
            outPlayerCallback?.onAudioFilePause()
        }

        override fun onAudioFilePlayEnd() {
            super.onAudioFilePlayEnd()
            Logger.tag(TAG).debugAll("onAudioFilePlayEnd")
            isPlaying = false
            outPlayerCallback?.onAudioFilePlayEnd()
        }

        override fun onAudioFilePlayError(errorCode: Int) {
            super.onAudioFilePlayError(errorCode)

            Logger.tag(TAG).debugAll("onAudioFilePlayError: " + errorCode)
            isPlaying = false
            // Clearing the switch flags means a failed reload never seeks or pauses later.
            switchNeedLoad = false
            switchNeedPlay = false
            outPlayerCallback?.onAudioFilePlayError(errorCode)
        }

    }

    /**
     * Set by needSwitch and consumed by switchEngine and by the first onAudioFilePlaying that
     * follows.
     */
    private var switchNeedLoad = false
    private var switchNeedPlay = false
    private var switchNeedPlayMS = 0L

    var path: String? = null

    init {
        if (engine is YYEngine) {
            this.yyEngine = engine
            filePlayer = yyEngine?.createAudioFilePlayer()
            filePlayer?.setPlayerNotify(innerPlayerCallback.getPlayerCallback())
        } else if (engine is AgoraEngine) {
            this.agoraEngine = engine
            this.agoraEngine?.setPlayCallback(innerPlayerCallback)
        }
        // The stored volume is applied without being written back.
        setPlayVolume((AppState.mixVoice.get() as Int), false)
    }
    var isPlaying=false

    //准备切引擎
    fun needSwitch() {
        // A null or empty path means nothing is loaded, so the flags stay false and switchEngine
        // returns early.
        if (!TextUtils.isEmpty(path)) {
            switchNeedLoad = true
            if (isPlaying) {
                switchNeedPlay = true
                // The position must be read here, because switchEngine destroys the engine that
                // holds it.
                switchNeedPlayMS = getCurrentPlayTimeMS()
            }
        }
        Logger.tag(TAG).debugAll("needSwitch: switchNeedLoad:$switchNeedLoad, switchNeedPlay:$switchNeedPlay")
    }

    fun switchEngine(engine: IEngine?) {
        Logger.tag(TAG).debugAll("switchEngine")

        if (!switchNeedLoad) {
            return
        }

        if (engine != null) {
            if (engine is YYEngine) {
                // Already on this engine type, so nothing is reopened.
                if (yyEngine != null) return
                // Passing false keeps the outside callback and the KitoAudioEngine registration,
                // so the same object lives on under the new engine.
                destroy(false)
                this.yyEngine = engine
                filePlayer = yyEngine?.createAudioFilePlayer()
                filePlayer?.setPlayerNotify(innerPlayerCallback.getPlayerCallback())
                Logger.tag(TAG).debugAll("switch to YYEngine")
            } else if (engine is AgoraEngine) {
                if (agoraEngine != null) return
                destroy(false)
                this.agoraEngine = engine
                this.agoraEngine?.setPlayCallback(innerPlayerCallback)
                Logger.tag(TAG).debugAll("switch to AgoraEngine")

                if(tag== TAG_SING_MIX){
                    outPlayerCallback?.onDestroySingOriginPlayer()
                }
            }
            Logger.tag(TAG).debugAll("need load: " + switchNeedLoad)
            Logger.tag(TAG).debugAll("need play: " + switchNeedPlay)
            setPlayVolume((AppState.mixVoice.get() as Int), false)
            // Reopens the path saved before the switch. The playing event from play() then
            // finishes the restore in innerPlayerCallback.
            open(path)
            play()
        }
    }

    fun setPlayerNotify(playerNotify: SimplePlayerCallback?) {
        this.outPlayerCallback = playerNotify
    }


    fun open(file: String?) {
        Logger.tag(TAG).debugAll("open: " + file)
        this.path = file
        this.filePlayer?.open(file)
    }

    fun close() {
        Logger.tag(TAG).debugAll("close")
        this.filePlayer?.close()
        this.agoraEngine?.engine()?.stopAudioMixing()
    }

    fun play() {
        Logger.tag(TAG).debugAll("play")
        // If the local audio stream is stopped, it is unmuted and the recording signal volume is
        // updated before playback starts.
        if (KitoAudioEngine.getInstance().localAudioIsStop()){
            KitoAudioEngine.getInstance().muteLocalAudioStream(false)
            OpenCallManager.getInstance().updateRecordingSignalVolume(true)
        }
        this.filePlayer?.play()
        this.agoraEngine?.engine()?.let {
            // The Agora side plays from the path field, so open must come first. A nonzero result
            // is reported through the callback set on the engine in init or switchEngine.
            var ret = it.startAudioMixing(path, false, false, 1)
            if (ret != 0) {
                this.agoraEngine?.getPlayCallback()?.let { it.onAudioFilePlayError(ret) }
            }
        }
    }

    fun stop() {
        Logger.tag(TAG).debugAll("stop")
        this.filePlayer?.stop()
        this.agoraEngine?.engine()?.stopAudioMixing()
        switchNeedLoad = false
        switchNeedPlay = false
        switchNeedPlayMS = 0
        // With path empty, a later needSwitch marks nothing to reload.
        path = ""
    }

    fun pause() {
        Logger.tag(TAG).debugAll("pause")
        this.filePlayer?.pause()
        this.agoraEngine?.engine()?.pauseAudioMixing()
    }

    fun resume() {
        Logger.tag(TAG).debugAll("resume")
        this.filePlayer?.resume()
        this.agoraEngine?.engine()?.resumeAudioMixing()
    }

    fun seek(msec: Long) {
        Logger.tag(TAG).debugAll("seek: " + msec)
        this.filePlayer?.seek(msec)
        // Agora takes the position as an Int, so msec is converted with toInt.
        this.agoraEngine?.engine()?.setAudioMixingPosition(msec.toInt())
    }

    fun getTotalPlayTimeMS(): Long? {
        // Returns 0 when neither engine is set. On the Agora side it can be null when engine()
        // returns null.
        var time: Long? = 0
        if (yyEngine != null) {
            time = filePlayer?.totalPlayTimeMS ?: 0
        } else if (agoraEngine != null) {
            time = agoraEngine?.engine()?.audioMixingDuration?.toLong()
        }
        Logger.tag(TAG).debugAll("getTotalPlayTimeMS: " + time)
        return time
    }

    /**
     * Returns 0 when neither engine is set or a lookup yields null.
     */
    fun getCurrentPlayTimeMS(): Long {
        var time: Long = 0
        if (yyEngine != null) {
            time = filePlayer?.currentPlayTimeMS ?: 0
        } else if (agoraEngine != null) {
            time = agoraEngine?.engine()?.audioMixingCurrentPosition?.toLong() ?: 0
        }
        Logger.tag(TAG).debugAll("getCurrentPlayTimeMS: " + time)
        return time
    }

    fun setPlayVolume(volume: Int) {
        setPlayVolume(volume, true)
    }

    /**
     * The public overload passes true and saves the value to AppState.mixVoice. Init and
     * switchEngine pass false to reapply the stored value.
     */
    private fun setPlayVolume(volume: Int, isSave:Boolean) {
        this.filePlayer?.setPlayVolume(volume)
        this.agoraEngine?.engine()?.adjustAudioMixingVolume(volume)
        // 需要时保存音量
        if (isSave) {
            AppState.mixVoice.set(volume)
        }
    }

    /**
     * Affects only the Thunder player; it does nothing on the Agora side.
     */
    fun enablePublish(enable: Boolean) {
        this.filePlayer?.enablePublish(enable)
    }

    fun destroy() {
        destroy(true)
    }

    /**
     * With true, it also drops the outside callback and unregisters this player from
     * KitoAudioEngine. switchEngine passes false.
     */
    private fun destroy(isDestroyRef: Boolean) {
        Logger.tag(TAG).debugAll("destroy")
        yyEngine?.destroyAudioFilePlayer(this.filePlayer)
        this.filePlayer = null
        this.yyEngine = null
        agoraEngine?.destroyPlayer()
        agoraEngine = null

        if(isDestroyRef) {
            outPlayerCallback = null
            KitoAudioEngine.getInstance().destroyPlayer(this)
        }
    }

}
