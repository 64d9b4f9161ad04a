/*
 * Plays a song's local file into the call's audio mix through one engine player, which is created
 * on first use, and reports each state change to the call manager. start resolves the music's play
 * path and, only if that file exists, opens, plays and publishes it. pause and resume set the
 * playing flag and drive the player. stop destroys the player and clears the field, so the next
 * start builds a new player with a new end callback. Times are reported in whole seconds.
 */
package com.melnotia.maimai.module.mix

import com.melnotia.log.Logger
import com.melnotia.maimai.MixAudioState
import com.melnotia.maimai.net.model.Music
import com.melnotia.maimai.utils.ThreadUtils2
import io.agora.openacall.AudioFilePlayer
import io.agora.openacall.KitoAudioEngine
import io.agora.openacall.OpenCallManager
import io.agora.openacall.SimplePlayerCallback
import java.io.File
import kotlin.LazyThreadSafetyMode

class MixPlayer {

  private var player: AudioFilePlayer? = null

  /**
   * Only these methods and setPlaying change this flag; the end-of-file callback below does not
   * reset it.
   */
  private var playing = false

  companion object {

    /**
     * SYNCHRONIZED lazy means concurrent first calls to getInstance all receive the same instance.
     */
    private val instanceLazy by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
      MixPlayer()
    }

    fun getInstance(): MixPlayer {
      return instanceLazy
    }

    const val TAG = "MixPlayer"
  }

  fun isPlaying(): Boolean {
    Logger.tag(TAG).debugAll("isPlaying:$playing")
    return playing
  }

  fun setPlaying(playing: Boolean) {
    this.playing = playing
  }

  private fun getMixPlayer(): AudioFilePlayer? {
    if (player == null) {
      player = KitoAudioEngine.getInstance().createPlayer("mix")
      // When the file finishes, the end event is passed on the UI thread to the call manager as
      // extra callback 19.
      player?.setPlayerNotify(object : SimplePlayerCallback() {
        override fun onAudioFilePlayEnd() {
          super.onAudioFilePlayEnd()
          ThreadUtils2.runOnUiThread(Runnable {
            val manager = OpenCallManager.getInstance()
            manager.onExtraCallback(19)
          })
        }
      })
    }
    return player
  }

  fun start(music: Music?): Boolean {
    if (music != null) {
      val songFile = File(PlayPathResolver.resolvePlayPath(music))
      Logger.tag(TAG).debugAll("start:${music.songId}")
      // A missing file returns false without creating the player or reporting any state.
      if (songFile.exists()) {
        OpenCallManager.getInstance().handleOnMixAudioStateChange(MixAudioState.playing)
        Logger.tag(TAG).debugAll("songPath:${songFile.absolutePath}")
        getMixPlayer()?.open(songFile.absolutePath)
        // The field is used directly because getMixPlayer has just assigned it.
        player?.play()
        player?.enablePublish(true)
        playing = true
        return true
      }
    }

    return false
  }

  fun pause() {
    Logger.tag(TAG).debugAll("pause")
    playing = false
    player?.pause()
    OpenCallManager.getInstance().handleOnMixAudioStateChange(MixAudioState.pause)
  }

  fun resume() {
    Logger.tag(TAG).debugAll("resume")
    playing = true
    player?.resume()
    OpenCallManager.getInstance().handleOnMixAudioStateChange(MixAudioState.playing)
  }

  fun seekTo(timeMS: Long?) {
    if (timeMS != null) {
      player?.seek(timeMS)
    }
  }

  /**
   * 设置混音音量
   */
  fun setMixVolume(volume: Int) {
    Logger.tag(TAG).debugAll("setMixVolume:${volume}")
    player?.setPlayVolume(volume)
  }

  fun stop() {
    Logger.tag(TAG).debugAll("stop")
    playing = false
    destroyPlayer(player)
    // Clearing the field makes later pause, seek or time calls no-ops until start runs again.
    player = null
    OpenCallManager.getInstance().handleOnMixAudioStateChange(MixAudioState.stop)
  }

  private fun destroyPlayer(player: AudioFilePlayer?) {
    player?.apply {
      stop()
      enablePublish(false)
      destroy()
    }
  }

  fun getTotalTime(): Int {
    val totalPlayTimeMS = player?.getTotalPlayTimeMS() ?: 0L
    // Integer division truncates, so 125900 ms gives 125; with no player the result is 0.
    return (totalPlayTimeMS / 1000).toInt()
  }

  fun getCurrentTime(): Int {
    val currentPlayTimeMS = player?.getCurrentPlayTimeMS() ?: 0L
    return (currentPlayTimeMS / 1000).toInt()
  }


}
