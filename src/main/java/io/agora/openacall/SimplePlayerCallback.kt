package io.agora.openacall

import com.thunder.livesdk.ThunderAudioFilePlayer

/**
 * What an [AudioFilePlayer] reports; override only the calls needed. The Agora engine calls it from
 * its mixing state, the Thunder file player through [getPlayerCallback].
 */
open class SimplePlayerCallback {

    open fun onAudioFilePlaying() {}

    open fun onAudioFilePause() {}

    open fun onAudioFileResume() {}

    open fun onAudioFileStop() {}

    open fun onAudioFilePlayEnd() {}

    open fun onAudioFilePlayError(errorCode: Int) {}

    /** The sing mix track moved to an engine without a second file player. */
    open fun onDestroySingOriginPlayer() {}

    /** The sing mix track moved back to an engine that can play the original track too. */
    open fun onRestoreSingOriginPlayer() {}

    /** The same callbacks in the Thunder file player's form. */
    fun getPlayerCallback(): ThunderAudioFilePlayer.PlayerNotify {
        return object : ThunderAudioFilePlayer.PlayerNotify {
            override fun onPlay() {
                onAudioFilePlaying()
            }

            override fun onPause() {
                onAudioFilePause()
            }

            override fun onResume() {
                onAudioFileResume()
            }

            override fun onStop() {
                onAudioFileStop()
            }

            override fun onEnd() {
                onAudioFilePlayEnd()
            }

            override fun onError(errorCode: Int) {
                onAudioFilePlayError(errorCode)
            }
        }
    }
}
