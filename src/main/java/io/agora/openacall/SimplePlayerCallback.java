package io.agora.openacall;

import com.thunder.livesdk.ThunderAudioFilePlayer;

/**
 * Events of an audio file player, all optional to handle. getPlayerCallback gives the same events
 * in the form the Thunder file player reports them.
 */
public class SimplePlayerCallback {

    private final ThunderAudioFilePlayer.PlayerNotify playerNotify = new ThunderAudioFilePlayer.PlayerNotify() {
        @Override
        public void onPlay() {
            onAudioFilePlaying();
        }

        @Override
        public void onPause() {
            onAudioFilePause();
        }

        @Override
        public void onResume() {
            onAudioFileResume();
        }

        @Override
        public void onStop() {
            onAudioFileStop();
        }

        @Override
        public void onEnd() {
            onAudioFilePlayEnd();
        }

        @Override
        public void onError(int errorCode) {
            onAudioFilePlayError(errorCode);
        }
    };

    public ThunderAudioFilePlayer.PlayerNotify getPlayerCallback() {
        return playerNotify;
    }

    public void onAudioFilePlaying() {
    }

    public void onAudioFilePause() {
    }

    public void onAudioFileResume() {
    }

    public void onAudioFileStop() {
    }

    public void onAudioFilePlayEnd() {
    }

    public void onAudioFilePlayError(int errorCode) {
    }

    /**
     * The sing mix player moved to an engine where the original-vocals player works again.
     */
    public void onRestoreSingOriginPlayer() {
    }

    /**
     * The sing mix player moved to an engine without a separate original-vocals player.
     */
    public void onDestroySingOriginPlayer() {
    }
}
