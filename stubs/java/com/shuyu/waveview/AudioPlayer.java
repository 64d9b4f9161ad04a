// Stand-in for the GSYRecordWave library: only the members this app calls.
package com.shuyu.waveview;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Plays one audio file or URL and reports to the caller's handler: what 2 when playing starts
 * (obj = duration in ms), 1 every 100 ms while playing (obj = position in ms), 3 when paused,
 * 0 when finished, -28 on an error. ʻ(String) plays, ʻ() pauses, ʼ() stops and releases,
 * ʾ() tells whether it is playing.
 */
public class AudioPlayer {
    private static final int MSG_FINISHED = 0;
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_PLAYING = 2;
    private static final int MSG_PAUSED = 3;
    private static final int MSG_ERROR = -28;

    private final Handler handler;
    private final Handler ticker = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                send(MSG_PROGRESS, mediaPlayer.getCurrentPosition());
                ticker.postDelayed(this, 100);
            }
        }
    };

    public AudioPlayer(Context context) {
        this(context, null);
    }

    public AudioPlayer(Context context, Handler handler) {
        this.handler = handler;
    }

    public void ʻ(String url) {
        ʼ();
        if (url == null) {
            send(MSG_ERROR, 0);
            return;
        }
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                send(MSG_PLAYING, mp.getDuration());
                ticker.post(progress);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                ticker.removeCallbacks(progress);
                send(MSG_FINISHED, mp.getDuration());
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ticker.removeCallbacks(progress);
                send(MSG_ERROR, what);
                return true;
            }
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            send(MSG_ERROR, 0);
        }
    }

    public void ʻ() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            ticker.removeCallbacks(progress);
            send(MSG_PAUSED, mediaPlayer.getCurrentPosition());
        }
    }

    public void ʼ() {
        ticker.removeCallbacks(progress);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public boolean ʾ() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    private void send(int what, int value) {
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, what, value));
        }
    }
}
