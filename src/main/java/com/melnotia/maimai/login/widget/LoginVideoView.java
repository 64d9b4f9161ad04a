/*
 * A VideoView that reads the video's pixel size when its URI is set and uses that aspect ratio in
 * onMeasure. Until both stored dimensions exceed 1, including the initial 1x1, it measures like a
 * plain VideoView.
 */
package com.melnotia.maimai.login.widget;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

public class LoginVideoView extends VideoView {


    /**
     * 1 acts as the unknown-size marker checked in onMeasure.
     */
    private int videoWidth = 1;
    private int videoHeight = 1;

    public LoginVideoView(Context context) {
        super(context);
    }

    public LoginVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LoginVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setVideoURI(Uri uri) {
        super.setVideoURI(uri);
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            // If a value fails to parse, the old size is kept; if height parses but width does
            // not, only videoHeight changes. release runs in finally, so the retriever is freed
            // even when reading throws.
            retr.setDataSource(getContext(), uri);

            String height = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            try {
                videoHeight = Integer.parseInt(height);
                videoWidth = Integer.parseInt(width);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        } finally {
            try {
                retr.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (videoHeight <= 1 || videoWidth <= 1) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            //视频的宽高比
            float viewAspect = (float) videoWidth * 1.0f / videoHeight;

            // getDefaultSize with 0 returns the spec size for AT_MOST and EXACTLY, and 0 for
            // UNSPECIFIED.
            int width = getDefaultSize(0, widthMeasureSpec);
            int height = getDefaultSize(0, heightMeasureSpec);

            //根据高度适配
            if (height > width) {
                // E.g. a 1080x1920 view with a 1920x1080 video: aspect 1.777, scaledWidth 3413 is
                // not below 1080, so width becomes 3413 and height stays 1920.
                float scaledWidth = height * viewAspect;
                if (scaledWidth < width) {
                    width = (int) (width / viewAspect);
                } else {
                    width = (int) scaledWidth;
                }

            }

            //根据宽度适配
            else {
                // E.g. a 1920x1080 view with a 1080x1920 video: aspect 0.5625, scaledHeight 3413,
                // so height becomes 3413; when scaledHeight is below height, scaledHeight times
                // aspect gives back the width.
                float scaledHeight = width / viewAspect;
                height = (int) (scaledHeight < height ? scaledHeight * viewAspect : scaledHeight);
            }

            setMeasuredDimension(width, height);
        }
    }
}
