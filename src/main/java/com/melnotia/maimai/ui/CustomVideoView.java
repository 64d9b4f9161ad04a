/*
 * Sizes a VideoView to the video's own aspect ratio instead of the default measurement.
 * setVideoURI reads the frame width and height from the media metadata into mVideoWidth and
 * mVideoHeight, and onMeasure fits that ratio within the parent's limits. While both are 1,
 * onMeasure falls back to the VideoView measurement.
 */
package com.melnotia.maimai.ui;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.melnotia.log.Logger;

/**
 * VideoView会有一个问题：不是按照原始视频比例去显示的。
 */
public class CustomVideoView extends VideoView {
    private int measureWidth = 480;
    private int measureHeight = 480;
    private int mVideoWidth = 1;
    private int mVideoHeight = 1;

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * 给视频赋值的时候，同时获取视频大小
     */
    @Override
    public void setVideoURI(Uri uri) {
        super.setVideoURI(uri);
        // Any failure, such as missing metadata making parseInt throw, is only logged. The sizes
        // then keep their previous values, which on a first call means the 1x1 fallback.
        try {
            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
            try {
                metadataRetriever.setDataSource(getContext(), uri);
                String height = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String width = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                mVideoHeight = Integer.parseInt(height);
                mVideoWidth = Integer.parseInt(width);
            } finally {
                // Runs in finally, so the retriever is released on error too.
                metadataRetriever.release();
            }
        } catch (Throwable e) {
            Logger.warn(e);
        }

    }

    /**
     * 测量，判断宽高比例
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize gives 0 for an UNSPECIFIED spec and the spec size otherwise.
        int widthLimit = getDefaultSize(0, widthMeasureSpec);
        int heightLimit = getDefaultSize(0, heightMeasureSpec);
        if (heightLimit > widthLimit) {
            //按照高度为限制模式计算
            if (mVideoHeight > mVideoWidth) {
                //父高>父宽,高>宽,高限
                measureHeight = heightLimit;
                // The video's aspect ratio is kept and the size is fitted within both limits, here
                // and in the last branch.
                measureWidth = (int) (measureHeight * ((float) mVideoWidth / mVideoHeight));
                if (measureWidth > widthLimit) {
                    measureWidth = widthLimit;
                    measureHeight = (int) (measureWidth * ((float) mVideoHeight / mVideoWidth));
                }
            } else {
                //父高>父宽,宽>高,宽限
                measureWidth = widthLimit;
                // No clamp is needed here: for a video at least as wide as tall, the height is at
                // most widthLimit, which is below heightLimit.
                measureHeight = (int) (measureWidth * ((float) mVideoHeight / mVideoWidth));
            }
        } else {
            //按照宽度为限制模式计算
            if (mVideoHeight > mVideoWidth) {
                //父宽>父高,高>宽,高限
                measureHeight = heightLimit;
                // Likewise, the width comes out below heightLimit, which is at most widthLimit.
                measureWidth = (int) (measureHeight * ((float) mVideoWidth / mVideoHeight));
            } else {
                //父宽>父高,宽>高,宽限
                measureWidth = widthLimit;
                measureHeight = (int) (measureWidth * ((float) mVideoHeight / mVideoWidth));
                // For limits of 1000 wide by 800 high and a 1000x900 video, a height of 900
                // exceeds 800, so the height becomes 800 and the width 888.
                if (measureHeight > heightLimit) {
                    measureHeight = heightLimit;
                    measureWidth = (int) (measureHeight * ((float) mVideoWidth / mVideoHeight));
                }
            }
        }
        if (mVideoHeight == mVideoWidth && mVideoHeight == 1) {
            //未取得视频尺寸时按默认方式测量
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(measureWidth, measureHeight);
        }
    }

}
