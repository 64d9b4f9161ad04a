/*
 * Draws a thin bar: a full-width track, then a fill as wide as the percent from getProgress. The
 * byte counts come from MixAudioHelper.MusicPosition events on the main thread. onMusicPosition
 * keeps only events whose music equals the one given to setMusic. The view registers with
 * EventBusHelper on attach and unregisters on detach, so events reach it only while it is
 * attached.
 */
package com.melnotia.maimai.module.mix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.net.model.Music;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The download progress of one song in the music list: a bar filled by the bytes downloaded, which
 * follows MixDownloadManager's progress events while the view is attached.
 */
public class MusicProgressView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Music music;
    /**
     * Copied from startIndex and endIndex of the last matching event; both are 0 until one
     * arrives.
     */
    private long soFarBytes;
    private long totalBytes;

    public MusicProgressView(Context context) {
        this(context, null);
    }

    public MusicProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.parseColor("#33FFFFFF"));
        progressPaint.setColor(Color.parseColor("#44D7A3"));
    }

    /** The song whose download this view shows; the bar starts empty until progress arrives. */
    public void setMusic(Music music) {
        // The counts are reset when there was no song before or the new one is not equal to the
        // old one; giving the same song again keeps the bar where it was.
        if (this.music == null || !this.music.equals(music)) {
            soFarBytes = 0;
            totalBytes = 0;
        }
        this.music = music;
        invalidate();
    }

    public int getProgress() {
        // Integer percent, truncated: 300 of 1000 bytes gives 30, and 999 of 1000 gives 99. A
        // total of zero or less gives 0 instead of dividing by zero.
        return totalBytes <= 0 ? 0 : (int) (soFarBytes * 100 / totalBytes);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicPosition(MixAudioHelper.MusicPosition position) {
        if (music != null && music.equals(position.music)) {
            soFarBytes = position.startIndex;
            totalBytes = position.endIndex;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 3dp of height, for example 9px at density 3. An exact spec overrides this, and
        // an at-most spec caps it.
        int minHeight = (int) (3 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(minHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), trackPaint);
        // Example: at 30 percent on a 300px-wide view, the fill covers 90px over the track.
        canvas.drawRect(0, 0, getWidth() * getProgress() / 100f, getHeight(), progressPaint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBusHelper.registerMessageReceiver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusHelper.unregisterMessageReceiver(this);
    }
}
