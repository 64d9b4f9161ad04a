package com.melnotia.maimai;

/**
 * State of the room's background-music (mix) playback.
 */
public enum MixAudioState {
    noPlay,
    playing,
    pause,
    stop,
    finish,
    error
}
