/*
 * Plays a downloaded section's audio through one lazily created mixing player and publishes it
 * into the call's audio stream. A single shared instance is reached through getInstance. start
 * must run first, because it is the only caller of getMixPlayer. Until then, pause, resume, seek
 * and volume do nothing, and stop destroys the player so the next start builds a new one. The
 * isPlaying flag is kept separately from the player and may also be set from outside.
 */
package com.melnotia.maimai.quran

import com.melnotia.maimai.quran.bean.Section
import com.melnotia.maimai.quran.download.DownloadManager
import io.agora.openacall.AudioFilePlayer
import io.agora.openacall.KitoAudioEngine
import io.agora.openacall.OpenCallManager
import kotlin.LazyThreadSafetyMode

class QuranPlayer {
    companion object {
        /**
         * A synchronized lazy value means concurrent first calls still create only one player
         * wrapper.
         */
        private val INSTANCE: QuranPlayer by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { QuranPlayer() }

        fun getInstance(): QuranPlayer {
            return INSTANCE
        }
    }

    /**
     * 混音播放器
     */
    private var mixPlayer: AudioFilePlayer? = null

    private var isPlaying: Boolean = false
    fun isPlaying(): Boolean {
        return isPlaying
    }

    fun setPlaying(playing: Boolean) {
        isPlaying = playing
    }

    fun getMixPlayer(): AudioFilePlayer? {
        // The player is created at most once between stops, and in-ear monitoring is turned off
        // each time it is created.
        if (mixPlayer == null) {
            this.mixPlayer = KitoAudioEngine.getInstance()
                .createPlayer("quran")

            // 关闭耳返模式
            OpenCallManager.getInstance().enableInEar(false)
        }
        return this.mixPlayer
    }

    /**
     * 播放已下载的章节音频，文件不存在时返回 false
     */
    fun start(section: Section?): Boolean {
        // If the section is null or its file is missing, this returns false without creating a
        // player or changing isPlaying.
        var ret = false
        if (section != null) {
            val sectionFile = DownloadManager.getInstance()
                .getSectionFile(section)
            if (sectionFile.exists()) {
                getMixPlayer()?.open(sectionFile.absolutePath)
                this.mixPlayer?.play()
                this.mixPlayer?.enablePublish(true) // 发布本地播放音频流
                ret = true
                isPlaying = true
            }
        }
        return ret
    }

    fun pause() {
        isPlaying = false
        // The flag changes even when no player exists.
        this.mixPlayer?.pause()
    }

    fun resume() {
        isPlaying = true
        this.mixPlayer?.resume()
    }

    fun seekTo(timeMS: Long?) {
        if (timeMS != null) {
            this.mixPlayer?.seek(timeMS)
        }
    }

    fun setMixVolume(volume: Int?) {
        if (volume != null) {
            this.mixPlayer?.setPlayVolume(volume)
        }
    }

    fun stop() {
        isPlaying = false
        // Releasing stops playback, unpublishes the stream and destroys the player; nulling the
        // field forces recreation later.
        releasePlayer(this.mixPlayer)
        this.mixPlayer = null
    }

    private fun releasePlayer(player: AudioFilePlayer?) {
        if (player != null) {
            player.stop()
            player.enablePublish(false)
            player.destroy()
        }
    }

    fun destroy() {
        stop()
    }

    fun getTotalTime(): Int {
        // Milliseconds become whole seconds by truncation: 125999 ms gives 125, and no player
        // gives 0.
        return ((this.mixPlayer?.getTotalPlayTimeMS() ?: 0L) / 1000).toInt()
    }

    fun getCurrentTime(): Int {
        return ((this.mixPlayer?.getCurrentPlayTimeMS() ?: 0L) / 1000).toInt()
    }
}
