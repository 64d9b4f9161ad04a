/*
 * Shows chat text in which emoji tags matched by ChatTextFormatter.emojiPattern are drawn as 20 dp
 * image spans, animated when GIF mode is on. setEmotionText and setEmotionTextWithUnderline store
 * the handler and mode, decode each tag's resource into a GifSpanInfo, and call drawNextFrame.
 * drawNextFrame rebuilds the whole spannable with each span's current frame and advances its
 * index. If any span has more than one frame, startRefresh posts a GifRefreshTask that redraws
 * every 600 ms on the given handler. It stops once a redraw reports no animation, the view is
 * gone, or a newer task replaces it.
 */
package com.dallevex.keke.chatui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.dallevex.keke.chatui.parser.ChatTextFormatter;
import com.dallevex.keke.chatui.parser.EmotionRegistry;
import com.dallevex.keke.chatui.util.DimensionConverter;
import com.dallevex.keke.chatui.util.GifDecoder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.regex.Matcher;

import tv.master.module.im.R;

public class GifTextView extends TextView {

    /**
     * One fixed interval between redraws, applied to all animated spans alike.
     */
    private static final int REFRESH_DELAY_MS = 600;

    public GifTextView(Context context) {
        super(context);
        setFocusableInTouchMode(false);
    }

    public GifTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusableInTouchMode(false);
    }

    public GifTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFocusableInTouchMode(false);
    }

    private Handler handler;
    private String text;
    private boolean gifEnabled;

    /**
     * The active animation task. A queued task that finds a different value here returns without
     * drawing, so replacing this stops the old loop.
     */
    public GifTextView.GifRefreshTask refreshTask;

    /**
     * Holds one entry per matched tag in match order, and each set call replaces it with a fresh
     * list.
     */
    private ArrayList<GifSpanInfo> frames = null;

    /**
     * Holds the decoded frames for one tag, the text range [start, end) they cover, and the index
     * of the frame to show next.
     */
    private class GifSpanInfo {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        int delay = 0;
        int currentIndex = 0;
        int frameCount = 0;
        int end = 0;
        int start = 0;
    }

    /**
     * Each match is looked up by its text with every ':' removed. The result is true as soon as
     * any match yields a resource id, and stays true.
     */
    private boolean addGifSpans(String text) {
        this.text = text;
        final Matcher m = ChatTextFormatter.emojiPattern.matcher(text);
        boolean containsGif = false;
        while (m.find()) { // find every emoji tag

            String key = m.group();
            String emotionName = key.replace(":", "");
            Integer gifResId = EmotionRegistry.emotions.get(emotionName).resId;

            if (gifResId != null) {
                if (gifEnabled) { // set animated span
                    addAnimatedSpan(gifResId, m.start(), m.end());
                } else {
                    addStaticSpan(gifResId, m.start(), m.end());
                }
                containsGif = true;
            }
        }

        return containsGif;
    }

    /**
     * A single-frame entry; frameCount 1 keeps the modulo step in drawNextFrame at index 0.
     */
    private void addStaticSpan(int gifResId, int start, int end) {
        Bitmap mBitmap = BitmapFactory.decodeResource(getContext().getResources(), gifResId);
        ImageSpan imageSpan = new ImageSpan(getContext(), mBitmap);

        GifSpanInfo frameSets = new GifSpanInfo();
        frameSets.currentIndex = 0;
        frameSets.frameCount = 1;
        frameSets.start = start;
        frameSets.end = end;
        frameSets.delay = 100;
        frameSets.bitmaps.add(mBitmap);

        frames.add(frameSets);
    }

    /**
     * The whole GIF is decoded up front: the first frame, then getFrameCount() - 1 further frames,
     * so the bitmap list size matches frameCount.
     */
    private void addAnimatedSpan(int gifResId, int start, int end) {
        GifDecoder gifDecoder = new GifDecoder();
        gifDecoder.read(getContext().getResources().openRawResource(gifResId));
        GifSpanInfo frameSets = new GifSpanInfo();
        frameSets.currentIndex = 0;
        frameSets.frameCount = gifDecoder.getFrameCount();
        frameSets.start = start;
        frameSets.end = end;
        frameSets.bitmaps.add(gifDecoder.getFirstFrame());

        for (int i = 1; i < gifDecoder.getFrameCount(); i++) {
            frameSets.bitmaps.add(gifDecoder.getNextFrame());
        }

        frameSets.delay = gifDecoder.getDelay();

        frames.add(frameSets);
    }

    /**
     * Works like setEmotionText, but when iIsUpdateAddFriend is set and no GIF span is drawn, it
     * also underlines the last 13 characters. That needs a text of at least 13 characters, because
     * a negative start is rejected by setSpan.
     */
    public void setEmotionTextWithUnderline(Handler handler, String text, boolean iGIFEnable, boolean iIsUpdateAddFriend) {
        this.handler = handler;
        this.gifEnabled = iGIFEnable;
        frames = new ArrayList<>();
        boolean containsGif = false;
        if (iGIFEnable) {
            containsGif = addGifSpans(text);
        }
        // When spans were found, the first frame is drawn at once, and refreshing starts only if
        // some span has more than one frame.
        if (containsGif) {
            if (drawNextFrame(this)) {
                startRefresh();
            }
        } else {
            this.text = text;
            SpannableString spannedText = ChatTextFormatter.formatLarge((CharSequence) text);
            String name = this.text;
            String[] customNames = name.split(":");
            // Everything up to and including the first colon is tinted. For example, "Tom:hi"
            // splits into ["Tom", "hi"] and tints 0..4; "Tom:" splits into just ["Tom"] because
            // trailing empty parts are dropped, so it gets no tint.
            if (customNames != null && customNames.length > 1) {
                spannedText.setSpan(new ForegroundColorSpan(Utils.getApp().getResources().getColor(R.color.white_transparent_40)), 0, customNames[0].length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            if (iIsUpdateAddFriend) {
                spannedText.setSpan(new UnderlineSpan(), text.length() - 13, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            setText(spannedText);
        }
    }

    public void setEmotionText(Handler handler, String text, boolean iGIFEnable) {
        this.handler = handler;
        this.gifEnabled = iGIFEnable;
        frames = new ArrayList<>();
        boolean containsGif = false;
        if (iGIFEnable) {
            containsGif = addGifSpans(text);
        }
        if (containsGif) {
            if (drawNextFrame(this)) {
                startRefresh();
            }
        } else {
            this.text = text;
            SpannableString spannedText = ChatTextFormatter.formatLarge((CharSequence) text);
            String name = this.text;
            String[] customNames = name.split(":");
            if (customNames != null && customNames.length > 1) {
                spannedText.setSpan(new ForegroundColorSpan(Utils.getApp().getResources().getColor(R.color.white_transparent_40)), 0, customNames[0].length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            setText(spannedText);
        }
    }

    /**
     * Returns false without drawing if the text is null or empty. For each entry it shows the
     * current frame and then advances the index modulo frameCount (with three frames: 0, 1, 2, 0).
     * The result is true if any entry has more than one frame, which decides whether the refresh
     * continues.
     */
    public boolean drawNextFrame(GifTextView gifview) {
        if (gifview.text == null || gifview.text.equals("")) {
            return false;
        }
        SpannableString spanned = ChatTextFormatter.formatLarge((CharSequence) text);

        boolean dynamicGIF = false;

        for (int i = 0; i < gifview.frames.size(); i++) {
            GifSpanInfo frames = gifview.frames.get(i);

            if (frames.bitmaps.size() > 1) {
                dynamicGIF = true;
            }
            Bitmap frameToShow = frames.bitmaps.get(frames.currentIndex);
            frames.currentIndex = (frames.currentIndex + 1) % frames.frameCount;

            int size = DimensionConverter.dpToPx(gifview.getContext(), 20);

            Bitmap scaledBitmap = dynamicGIF ? Bitmap.createScaledBitmap(frameToShow, size, size, true) :
                    Bitmap.createScaledBitmap(frameToShow, size, size, true);

            ImageSpan imageSpan = new ImageSpan(gifview.getContext(), scaledBitmap);
            // The ranges come from the raw text. If the formatted text is shorter, the loop stops
            // at the first span that would pass its end, leaving that span and all later ones
            // unset.
            if (frames.end > spanned.length()) break;
            spanned.setSpan(imageSpan, frames.start, frames.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        String name = gifview.text;
        String[] customNames = name.split(":");
        // In this path the tint stops before the colon and covers only the prefix.
        if (customNames != null && customNames.length > 1) {
            spanned.setSpan(new ForegroundColorSpan(Utils.getApp().getResources().getColor(R.color.white_transparent_40)), 0, customNames[0].length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        gifview.setText(spanned);

        return dynamicGIF;
    }

    /**
     * Any pending callback of the previous task is removed before the new one is posted to run at
     * once. handler must already be set, which both set methods do.
     */
    public void startRefresh() {
        if (this.refreshTask != null) {
            this.handler.removeCallbacks(this.refreshTask);
        }
        this.refreshTask = new GifRefreshTask(this);
        this.handler.post(this.refreshTask);
    }

    /**
     * Holds the view weakly so that a queued post does not keep it alive. Each run draws one frame
     * and posts itself again after 600 ms while drawNextFrame reports animation.
     */
    public static final class GifRefreshTask implements Runnable {
        private final WeakReference<GifTextView> owner;

        public GifRefreshTask(GifTextView owner) {
            this.owner = new WeakReference<GifTextView>(owner);
        }

        @Override
        public void run() {
            final GifTextView gifTextView = this.owner.get();
            if (gifTextView == null || gifTextView.refreshTask != this) {
                return;
            }

            if (gifTextView.drawNextFrame(gifTextView)) {
                gifTextView.handler.postDelayed(this, REFRESH_DELAY_MS);
            }
        }
    }
}
