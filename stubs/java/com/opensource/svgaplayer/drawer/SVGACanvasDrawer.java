// Stand-in for the SVGAPlayer library: only the members this app calls.
package com.opensource.svgaplayer.drawer;

import android.graphics.Canvas;
import android.widget.ImageView;

import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAVideoEntity;

/**
 * Draws frames of an animation. This stand-in decodes no sprites, so every frame is left blank;
 * the animation still runs for its real duration.
 */
public class SVGACanvasDrawer {
    private final SVGAVideoEntity videoItem;
    private final SVGADynamicEntity dynamicItem;

    public SVGACanvasDrawer(SVGAVideoEntity videoItem, SVGADynamicEntity dynamicItem) {
        this.videoItem = videoItem;
        this.dynamicItem = dynamicItem;
    }

    public void drawFrame(Canvas canvas, int frameIndex, ImageView.ScaleType scaleType) {
    }
}
