// Stand-in for the Thunder live SDK: the audio file player, with only the members this app calls.
// No sound is made: the player plays a local file on a clock and tells its PlayerNotify, on the
// engine's looper, when it starts, pauses, resumes, stops, reaches the end (the file's duration,
// read with MediaMetadataRetriever; a file whose duration cannot be read plays until stopped) or
// fails to open the file.
package com.thunder.livesdk;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.SystemClock;

import java.io.File;

public class ThunderAudioFilePlayer {

    /** What the player reports; calls come on the engine's looper. */
    public interface PlayerNotify {
        void onPlay();

        void onPause();

        void onResume();

        void onStop();

        void onEnd();

        void onError(int errorCode);
    }

    /** Reported through onError when open gets a path that is not a readable file. */
    private static final int ERROR_OPEN_FAILED = 1;

    private enum State { IDLE, OPENED, PLAYING, PAUSED, FINISHED }

    private final Handler handler;
    private final Runnable endTask = this::onEnd;
    private PlayerNotify notify;
    private State state = State.IDLE;
    private long durationMs;
    private long baseMs;
    private long resumedAtMs;

    ThunderAudioFilePlayer(Handler handler) {
        this.handler = handler;
    }

    public synchronized void setPlayerNotify(PlayerNotify notify) {
        this.notify = notify;
    }

    public synchronized void open(String path) {
        handler.removeCallbacks(endTask);
        baseMs = 0;
        if (path == null || !new File(path).isFile()) {
            state = State.IDLE;
            durationMs = 0;
            report(n -> n.onError(ERROR_OPEN_FAILED));
            return;
        }
        durationMs = readDurationMs(path);
        state = State.OPENED;
    }

    public synchronized void close() {
        handler.removeCallbacks(endTask);
        state = State.IDLE;
        durationMs = 0;
        baseMs = 0;
    }

    public synchronized void play() {
        if (state == State.OPENED || state == State.FINISHED) {
            baseMs = 0;
            startClock();
            report(PlayerNotify::onPlay);
        }
    }

    public synchronized void pause() {
        if (state == State.PLAYING) {
            baseMs = positionMs();
            handler.removeCallbacks(endTask);
            state = State.PAUSED;
            report(PlayerNotify::onPause);
        }
    }

    public synchronized void resume() {
        if (state == State.PAUSED) {
            startClock();
            report(PlayerNotify::onResume);
        }
    }

    public synchronized void stop() {
        if (state == State.PLAYING || state == State.PAUSED) {
            handler.removeCallbacks(endTask);
            state = State.OPENED;
            baseMs = 0;
            report(PlayerNotify::onStop);
        }
    }

    public synchronized void seek(long timeMs) {
        if (state == State.PLAYING || state == State.PAUSED) {
            long max = durationMs > 0 ? durationMs : Long.MAX_VALUE;
            baseMs = Math.max(0, Math.min(timeMs, max));
            if (state == State.PLAYING) {
                handler.removeCallbacks(endTask);
                startClock();
            }
        }
    }

    public synchronized long getTotalPlayTimeMS() {
        return durationMs;
    }

    public synchronized long getCurrentPlayTimeMS() {
        return positionMs();
    }

    public void setPlayVolume(int volume) {
        // no sound here
    }

    public void enablePublish(boolean enable) {
        // nothing is sent here
    }

    private void startClock() {
        resumedAtMs = SystemClock.uptimeMillis();
        state = State.PLAYING;
        if (durationMs > 0) {
            handler.postDelayed(endTask, Math.max(0, durationMs - baseMs));
        }
    }

    private long positionMs() {
        switch (state) {
            case PLAYING:
                long position = baseMs + SystemClock.uptimeMillis() - resumedAtMs;
                return durationMs > 0 ? Math.min(position, durationMs) : position;
            case PAUSED:
                return baseMs;
            case FINISHED:
                return durationMs;
            default:
                return 0;
        }
    }

    private synchronized void onEnd() {
        if (state == State.PLAYING) {
            state = State.FINISHED;
            report(PlayerNotify::onEnd);
        }
    }

    private interface Report {
        void to(PlayerNotify notify);
    }

    private void report(final Report report) {
        final PlayerNotify target = notify;
        if (target != null) {
            handler.post(() -> report.to(target));
        }
    }

    private static long readDurationMs(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to release
            }
        }
    }
}
