/*
 * Draws PowerView and PowerTextView into bitmaps and samples single pixels to prove the
 * background, corner radius and border are painted. NATIVE graphics mode makes Robolectric produce
 * real pixels, so getPixel shows what was drawn. Each test sets up a view and hands it to draw.
 * draw attaches the view, measures it, lays it out at a fixed size and paints it, and the test
 * then checks chosen points.
 */
package com.melnotia.maimai.ui.widget.powerful;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Power views draw their configured background, corner radius and border.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PowerViewTest {

    private AppCompatActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void roundedBackgroundFillsTheMiddleAndLeavesTheCornersClear() {
        PowerView view = new PowerView(activity);
        view.setBgColor(Color.BLUE);
        view.setRoundRadius(30);

        Bitmap drawn = draw(view, 100, 60);

        assertEquals(Color.BLUE, drawn.getPixel(50, 30));
        // With a 30px radius on a 100x60 view, pixel (1,1) lies outside the rounded corner, so it
        // keeps the bitmap's transparent starting alpha of 0.
        assertEquals("corner outside the radius", 0, Color.alpha(drawn.getPixel(1, 1)));
    }

    @Test
    public void borderIsDrawnInItsColourAroundTheBackground() {
        PowerTextView view = new PowerTextView(activity);
        view.setBgColor(Color.WHITE);
        view.setBorderColor(Color.RED);
        view.setBorderWidth(6);

        Bitmap drawn = draw(view, 100, 60);

        // With a 6px border, row 2 falls inside the red band while the centre (50,30) shows the
        // white fill.
        assertEquals(Color.RED, drawn.getPixel(50, 2));
        assertEquals(Color.WHITE, drawn.getPixel(50, 30));
    }

    private Bitmap draw(View view, int width, int height) {
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new ViewGroup.LayoutParams(width, height));
        activity.setContentView(root);
        // EXACTLY specs force the requested size whatever the parent says, and laying out at the
        // origin makes bitmap coordinates match view coordinates.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        // A new ARGB_8888 bitmap starts fully transparent, so any pixel the view leaves unpainted
        // has alpha 0.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
