/*
 * Shows one image full screen and animates it in from, and back out to, a position and size taken
 * from a FullImageInfo intent extra. onCreate inflates the layout and calls showImage, which sets
 * a black background and registers a one-shot pre-draw listener. Once the image view is laid out,
 * that listener fills the offset and scale fields and calls animateEnter, which starts the view at
 * that scaled, shifted state and animates it to its laid-out place while fading the background in.
 * A tap or back press runs animateExit, which animates back to the same stored state, fades the
 * background out, then finishes with no window transition. On API 26 with a translucent window,
 * orientation handling is bypassed.
 */
package com.dallevex.keke.chatui.ui.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dallevex.keke.chatui.enity.FullImageInfo;
import com.melnotia.maimai.ui.glide.GlideUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import tv.master.module.im.R;

public class FullImageActivity extends Activity {
    ImageView imageView;
    LinearLayout fullLayout;
    /**
     * The scale and offset fields are written once by the pre-draw listener and read by both
     * animateEnter and animateExit, so the exit ends exactly where the enter began.
     */
    private float scaleX;
    private float scaleY;
    private int offsetX;
    private int offsetY;

    /**
     * Shared by both animations, whose ObjectAnimators drive its "alpha" property between 0 and
     * 255; it stays null if showImage returns early.
     */
    private Drawable backgroundDrawable;

    /**
     * Reads the platform's internal Window styleable array by reflection and resolves it against
     * this activity's theme. It passes that array to the hidden static
     * ActivityInfo.isTranslucentOrFloating. Any reflective failure is printed and yields false, so
     * callers then act as for an opaque window.
     */
    private boolean isTranslucent() {
        boolean isTranslucent = false;
        try {
            int[] windowStyleable = (int[]) Class.forName(
                    "com.android.internal.R$styleable").getField(
                    "Window").get(null);
            TypedArray typedArray = this.obtainStyledAttributes(windowStyleable);
            Method getWindowIsTranslucent = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            getWindowIsTranslucent.setAccessible(true);
            isTranslucent = (boolean) getWindowIsTranslucent.invoke(
                    null, typedArray);
            typedArray.recycle();
            getWindowIsTranslucent.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucent;
    }

    /**
     * Uses reflection to set the screenOrientation of the activity's private mActivityInfo to
     * UNSPECIFIED, dropping a fixed orientation for this instance. It returns true on success and
     * false after printing any exception; onCreate ignores the result.
     */
    private boolean resetScreenOrientation() {
        try {
            final Field mActivityInfoField = Activity.class.getDeclaredField("mActivityInfo");
            mActivityInfoField.setAccessible(true);
            ActivityInfo mActivityInfo = (ActivityInfo) mActivityInfoField.get(this);
            mActivityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            mActivityInfoField.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Only on API 26, a translucent activity's orientation request is dropped instead of
        // passed on. Every other version, and any opaque window, delegates normally; isTranslucent
        // repeats its reflection on each call.
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O && isTranslucent()) {
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate, so the cleared orientation is already in place when the
        // base class's creation code runs.
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O && isTranslucent()) {
            resetScreenOrientation();
        }
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, which the framework enforces.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_full_image);
        imageView = (ImageView) findViewById(R.id.full_image);
        fullLayout = (LinearLayout) findViewById(R.id.full_lay);

        // This is null if the intent carries no such extra; showImage then returns at once, with
        // no background, animation or image load.
        FullImageInfo mFullImageInfo = getIntent().getParcelableExtra("FullImageInfo");
        showImage(mFullImageInfo);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateExit(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        // Zero transition resources close the window with no system animation
                        // after the custom exit has finished.
                        overridePendingTransition(0, 0);
                    }
                });
            }
        });
    }

    private void showImage(FullImageInfo mFullImageInfo) {
        if (mFullImageInfo == null) return;
        int originalWidth = mFullImageInfo.getWidth();
        int originalHeight = mFullImageInfo.getHeight();
        int actualWidth = mFullImageInfo.getOriginalWidth();
        int actualHeight = mFullImageInfo.getOriginalHeight();
        backgroundDrawable = new ColorDrawable(Color.BLACK);
        fullLayout.setBackground(backgroundDrawable);

        // The listener runs before the first draw after layout, when the view's size and screen
        // location are valid. It removes itself first, so the fields are computed and the enter
        // animation started only once; returning true lets that draw proceed.
        imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // remove referent to itself.
                imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                int[] screenLocation = new int[2];
                imageView.getLocationOnScreen(screenLocation);
                //两张图片的偏移量
                offsetX = originalWidth - screenLocation[0];
                offsetY = originalHeight - screenLocation[1];
                //缩放倍数，或者说是大的图片被压缩的倍数，值越大压缩的越小
                scaleX = actualWidth * 1.0f / imageView.getWidth();
                scaleY = actualHeight * 1.0f / imageView.getHeight();

                animateEnter();
                return true;
            }
        });

        GlideUtils.loadImage(this, imageView, mFullImageInfo.getUrl());

    }

    /**
     * The pivot at the top-left corner makes scale and translation together place that corner at
     * the offset. The start state is applied immediately, then it eases to scale 1 and zero
     * translation over 500 ms, while the background alpha rises from 0 to 255 over the same time.
     */
    private void animateEnter() {
        imageView.setPivotX(0);
        imageView.setPivotY(0);
        imageView.setScaleX(scaleX);
        imageView.setScaleY(scaleY);
        imageView.setTranslationX(offsetX);
        imageView.setTranslationY(offsetY);

        imageView.animate().scaleX(1)
                .scaleY(1)
                .translationX(0)
                .translationY(0)
                .setDuration(500)
                .setInterpolator(new DecelerateInterpolator())
                .start();
        //背景渐变
        ObjectAnimator bgAnim = ObjectAnimator.ofInt(backgroundDrawable, "alpha", 0, 255);
        bgAnim.setInterpolator(new DecelerateInterpolator());
        bgAnim.setDuration(500);
        bgAnim.start();
    }

    /**
     * This mirrors animateEnter using the same stored values. r runs through withEndAction only
     * when the view animation ends, and the background fade runs alongside it for the same 500 ms.
     */
    private void animateExit(final Runnable r) {
        imageView.setPivotX(0);
        imageView.setPivotY(0);
        imageView.animate().scaleX(scaleX)
                .scaleY(scaleY)
                .translationX(offsetX)
                .translationY(offsetY)
                .withEndAction(r)
                .setDuration(500)
                .setInterpolator(new DecelerateInterpolator())
                .start();
        ObjectAnimator bgAnim = ObjectAnimator.ofInt(backgroundDrawable, "alpha", 255, 0);
        bgAnim.setInterpolator(new DecelerateInterpolator());
        bgAnim.setDuration(500);
        bgAnim.start();
    }

    /**
     * Back runs the same animated exit as a tap instead of finishing at once.
     */
    @Override
    public void onBackPressed() {
        animateExit(new Runnable() {
            @Override
            public void run() {
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }
}
