/*
 * A singleton that plays a song's mix track and, only when isYYEngine is true, its origin track.
 * Each track gets its own AudioFilePlayer from KitoAudioEngine, and both are published. pause,
 * resume and seekTo act on whichever players exist. destroy and stop release both players, so only
 * a new start plays again. The mix player's callbacks can drop or rebuild just the origin player
 * mid-song and then re-apply SingManager's jukebox value.
 */
package com.melnotia.maimai.sing

import com.melnotia.maimai.AppState
import com.melnotia.maimai.sing.bean.SingSong
import io.agora.openacall.AudioFilePlayer
import io.agora.openacall.KitoAudioEngine
import io.agora.openacall.SimplePlayerCallback

class SingPlayer {
    companion object {

        val instance: SingPlayer by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SingPlayer() }
    }
    var mixPlayer: AudioFilePlayer? = null
    private var singSong: SingSong? = null
    var isPlaying = false

    private var originPlayer: AudioFilePlayer? = null

    fun start(song: SingSong?) {
        // Stored even when null, because restoreOriginPlayer uses it later to find the origin file
        // again.
        singSong = song

        song?.let { itSong ->
            val mixMusicFile = SingChecker.instance.getMixFile(itSong)
            if (mixMusicFile.exists()) {
                // The mix player is reused across start calls, but a new notify callback is
                // registered on each call.
                if (mixPlayer == null) {
                    mixPlayer = KitoAudioEngine.getInstance().createPlayer("sing_mix")
                }
                mixPlayer?.setPlayerNotify(object : SimplePlayerCallback() {
                    override fun onDestroySingOriginPlayer() {
                        super.onDestroySingOriginPlayer()
                        destroyOriginPlayer()
                        SingManager.instance.setJukeBox(SingManager.instance.getJukeBox(), regardless = true)
                    }

                    override fun onRestoreSingOriginPlayer() {
                        super.onRestoreSingOriginPlayer()
                        restoreOriginPlayer()
                        SingManager.instance.setJukeBox(SingManager.instance.getJukeBox(), regardless = true)
                    }
                })
                mixPlayer?.open(mixMusicFile.absolutePath)
                mixPlayer?.play()
                mixPlayer?.enablePublish(true)
                // isPlaying turns true only if one of the files exists. If neither file exists, it
                // keeps its previous value.
                isPlaying = true
            }

            val originMusic = SingChecker.instance.getOriginFile(itSong)
            if (originMusic.exists() && KitoAudioEngine.getInstance().isYYEngine) {
                // The AppState.originVoice volume is applied only when the player is created. A
                // reused player keeps its current volume.
                if (originPlayer == null) {
                    originPlayer = KitoAudioEngine.getInstance().createPlayer("sing_origin")
                    val player = AppState.originVoice.get()
                    this.setOriginVolume(player)
                }
                originPlayer?.open(originMusic.absolutePath)
                originPlayer?.play()
                originPlayer?.enablePublish(true)
                isPlaying = true
            }
        }
    }

    fun pause() {
        isPlaying = false
        mixPlayer?.apply {
            pause()
        }
        originPlayer?.apply {
            pause()
        }
    }

    fun resume() {
        isPlaying = true
        mixPlayer?.apply {
            resume()
        }
        originPlayer?.apply {
            resume()
        }
    }

    fun seekTo(timeMS: Long?) {
        timeMS?.let {
            mixPlayer?.seek(it)
            originPlayer?.seek(it)
        }
    }

    fun setMixVolume(volume: Int?) {
        // A null volume, or a call made before the player exists, is ignored. The value is not
        // stored for players created later.
        volume?.let { mixPlayer?.setPlayVolume(it) }
    }

    fun setOriginVolume(volume: Int?) {
        volume?.let { originPlayer?.setPlayVolume(it) }
    }

    /**
     * Same as destroy: the players are released and nulled, not merely halted.
     */
    fun stop() {
        destroy()
    }

    fun destroy() {
        isPlaying = false
        this.stop(mixPlayer)
        mixPlayer = null

        this.stop(originPlayer)
        originPlayer = null
    }

    private fun stop(player: AudioFilePlayer?) {
        player?.apply {
            // For each player the order is: stop playback, stop publishing, then destroy it.
            stop()
            enablePublish(false)
            destroy()
        }
    }

    private fun destroyOriginPlayer() {
        this.stop(originPlayer)
        originPlayer = null
    }

    private fun restoreOriginPlayer() {
        singSong?.let { itSong ->
            val originMusic = SingChecker.instance.getOriginFile(itSong)
            if (originMusic.exists() && KitoAudioEngine.getInstance().isYYEngine) {
                if (originPlayer == null) {
                    originPlayer = KitoAudioEngine.getInstance().createPlayer("sing_origin")
                    val player = AppState.originVoice.get()
                    this.setOriginVolume(player)
                }
                originPlayer?.open(originMusic.absolutePath)
                // While paused, the rebuilt player only opens the file and is not played,
                // published or seeked.
                if (isPlaying) {
                    originPlayer?.play()
                    originPlayer?.enablePublish(true)
                    // Lines the origin track up with the mix track, so a mix at 42000 ms puts the
                    // origin at 42000 ms. With no mix player it seeks to 0.
                    originPlayer?.seek(mixPlayer?.getCurrentPlayTimeMS() ?: 0)
                }
            }
        }
    }
}
