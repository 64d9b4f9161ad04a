/*
 * Plays one audio URL at a time through a single lazily created MediaPlayer owned by a
 * process-wide helper instance. play resets the player, sets the new source and prepares it
 * asynchronously; the prepared callback starts playback, and completion or error stops and resets
 * the player so it can take the next source. Exceptions thrown by the player are swallowed, so a
 * failed play is silent.
 */
package com.melnotia.maimai.utils;

import android.media.MediaPlayer;
import android.net.Uri;

import com.blankj.utilcode.util.Utils;
import com.melnotia.log.Logger;

public class MediaPlayerHelper implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    private static final String TAG = "MediaPlayerHelper";

    private static MediaPlayerHelper instance;
    private MediaPlayer mediaPlayer;

    private MediaPlayerHelper(){

    }

    public static MediaPlayerHelper getInstance(){
        if (instance == null){
            synchronized (MediaPlayerHelper.class){
                instance = new MediaPlayerHelper();
            }
        }
        return instance;
    }

    private MediaPlayer getMediaPlayer(){
        if (mediaPlayer == null){
            synchronized (MediaPlayerHelper.class){
                mediaPlayer = new MediaPlayer();
            }
        }
        return mediaPlayer;
    }

    public void play(String url){
        if (StringUtils.isEmpty((CharSequence) url)){
            return;
        }
        try {
            // Stopping and resetting first returns the player to the idle state that setDataSource
            // requires, so a new play call cuts off whatever is sounding.
            release();
            getMediaPlayer().setDataSource(Utils.getApp(), Uri.parse(url));
            getMediaPlayer().prepareAsync();
            // The same helper is registered for all three callbacks on every call, so the handlers
            // below always act on the shared player.
            getMediaPlayer().setOnPreparedListener(this);
            getMediaPlayer().setOnErrorListener(this);
            getMediaPlayer().setOnCompletionListener(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            getMediaPlayer().start();
        } catch (Exception e) {
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Logger.tag(TAG).info("onCompletion");
        release();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.tag(TAG).info("onError");
        release();
        // Returning false tells MediaPlayer the error was not handled, so it also calls the
        // completion listener, which resets the player again.
        return false;
    }

    private void release() {
        try {
            // Calls made in a state that does not allow them throw, and the catch swallows that
            // exception.
            getMediaPlayer().stop();
            getMediaPlayer().reset();
        } catch (Exception e) {
        }
    }
}
