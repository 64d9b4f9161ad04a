/*
 * Draws a circular prize wheel of up to nine colored pie segments, one per RotateItem, each with
 * an avatar near its rim, and animates spins that stop with a chosen segment under the top of the
 * wheel. setRotateInfos stores the items, starts avatar downloads and calls resetWheel, which sets
 * the per-segment sweep and puts segment 0's start at 12 o'clock. onDraw paints segments and
 * avatars starting from startAngle. spin runs a ValueAnimator that rewrites startAngle on each
 * frame and reports the selected index through OnRotateEndListener when the animation ends. A
 * RotateCenterButton child, found on attach, forwards its clicks to the listener set by
 * setCenterOnClickListener.
 */
package com.melnotia.maimai.roulette.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.utils.ThreadUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RotateLayoutView extends RelativeLayout {

    /**
     * One wheel entry; avatar is filled in asynchronously from avatarUrl, and while it is null the
     * default avatar drawable is drawn.
     */
    public static class RotateItem {
        public long id;
        public String name;
        public String avatarUrl;
        public Bitmap avatar;
    }

    private Context context;
    /**
     * Upper limit on items kept by setRotateInfos; it equals the number of colors, so
     * segmentColors[i] in onDraw stays in range.
     */
    private final int segmentCount = 9;
    private String[] segmentColors = new String[]{"#FEC5AA", "#9BF6FE", "#9BBAFE", "#9BFEB9", "#908EFE", "#DF9BFE", "#FEB4D8", "#FEF5B4", "#FE8C8C"};
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Canvas angle (0 = 3 o'clock, clockwise positive) where segment 0 begins; -90 is 12 o'clock,
     * and spin animations keep changing it.
     */
    private float startAngle = -90f;
    private int radius = 0;
    /**
     * Degrees per segment, 360 / item count; with 4 items each segment spans 90°.
     */
    private float sweepAngle = 0f;
    private List<RotateItem> items = new ArrayList<>();
    private int avatarPadding = 0;
    private RotateCenterButton centerButton;
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator spinAnimator;
    /**
     * Segment chosen by the last spin(), reported when the animation ends.
     */
    private int selectedIndex;
    private OnRotateEndListener rotateEndListener;
    private OnClickListener centerClickListener;

    public RotateLayoutView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public RotateLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public RotateLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, 0);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;

        // Layouts skip their own onDraw unless this flag is cleared.
        this.setWillNotDraw(false);

        resetWheel();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // If several RotateCenterButton children exist, the last one found is kept.
        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = this.getChildAt(i);

            if (childView instanceof RotateCenterButton) {
                centerButton = (RotateCenterButton) childView;
            }
        }

        if (centerButton != null) {
            // The outer listener is read at click time, so setCenterOnClickListener works whether
            // it is called before or after attach.
            centerButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (centerClickListener != null) {
                        centerClickListener.onClick(v);
                    }
                }
            });
        }
    }

    /**
     * With no items the previous sweepAngle is kept; onDraw draws nothing in that case anyway.
     */
    private void resetWheel() {
        startAngle = -90f;

        if (items.size() > 0) {
            sweepAngle = 360f / items.size();
        }

        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(ResourceUtils.dp2px(16.0F));
        fillPaint.setColor(Color.parseColor(segmentColors[0]));

        this.setClickable(true);
    }

    /**
     * Forces a square: a 400×600 spec becomes 400×400, and the second super call measures the
     * children at that exact size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int vWidth = MeasureSpec.getSize(widthMeasureSpec);
        int vHeight = MeasureSpec.getSize(heightMeasureSpec);

        int mWidth = Math.min(vWidth, vHeight);
        int mHeight = mWidth;

        super.onMeasure(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // avatarPadding is converted from dp and insets the wheel's bounding box on the left and
        // top.
        int embed = ResourceUtils.dp2px((float) avatarPadding);

        int paddingL = this.getPaddingLeft() + embed;
        int paddingR = this.getPaddingRight() - embed;
        int paddingT = this.getPaddingTop() + embed;
        int paddingB = this.getPaddingBottom() - embed;

        int width = getWidth() - paddingL - paddingR;
        int height = getHeight() - paddingT - paddingB;
        // radius drives avatar size and distance in drawAvatar; the pie itself is drawn into
        // rectF.
        radius = Math.min(width, height) / 2;

        RectF rectF = new RectF(
                getPaddingLeft() + ResourceUtils.dp2px((float) avatarPadding),
                getPaddingTop() + ResourceUtils.dp2px((float) avatarPadding),
                getPaddingLeft() + width - ResourceUtils.dp2px((float) avatarPadding),
                getPaddingTop() + height - ResourceUtils.dp2px((float) avatarPadding)
        );

        float currentAngle = startAngle;

        // Segment i spans currentAngle to currentAngle + sweepAngle, drawn as a filled wedge from
        // the center with its own color.
        for (int i = 0; i < items.size(); i++) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.parseColor(segmentColors[i]));
            canvas.drawArc(rectF, currentAngle, sweepAngle, true, paint);
            currentAngle += sweepAngle;
        }

        currentAngle = startAngle;

        for (int i = 0; i < items.size(); i++) {
            // Passing currentAngle - sweepAngle/2 makes drawAvatar, which adds sweepAngle, aim at
            // the middle of segment i.
            drawAvatar(getPaddingLeft() + width / 2, getPaddingTop() + height / 2, radius, currentAngle - sweepAngle / 2, i, canvas);
            currentAngle += sweepAngle;
        }
    }

    /**
     * Places an avatar at three quarters of the radius along the segment's middle angle, with a
     * square box whose side is about 4/15 of the radius.
     */
    private void drawAvatar(int centerX, int centerY, int radius, float startAngle, int position, Canvas canvas) {
        // Integer math: for radius 300, avatarSize is 60 and the half-width avatarSize*2/3 is 40,
        // so the box is 80 px wide, centered 225 px from the center.
        int avatarSize = radius / 5;
        float angle = (float) Math.toRadians(startAngle + sweepAngle);
        double radian1 = radius - radius / 4;

        float avatarX = (float) (centerX + radian1 * Math.cos(angle));
        float avatarY = (float) (centerY + radian1 * Math.sin(angle));

        RectF rect = new RectF(
                avatarX - avatarSize * 2 / 3,
                avatarY - avatarSize * 2 / 3,
                avatarX + avatarSize * 2 / 3,
                avatarY + avatarSize * 2 / 3
        );

        Bitmap avatar = items.get(position).avatar;
        // The fallback is decoded from resources on every draw while the downloaded bitmap is
        // missing.
        if (avatar == null) {
            avatar = BitmapFactory.decodeResource(getResources(), com.melnotia.maimai.roulette.R.mipmap.ic_roulette_default_avatar);
        }

        // Bitmaps that are null or already recycled are skipped, since drawing them would fail.
        if (avatar != null && !avatar.isRecycled()) {
            PaintFlagsDrawFilter pdf = new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            canvas.setDrawFilter(pdf);
            canvas.drawBitmap(avatar, null, rect, null);
        }
    }

    /**
     * Cancelling still triggers the end listener registered in spin().
     */
    public void cancelAnimation() {
        if (spinAnimator != null) {
            spinAnimator.cancel();
        }
    }

    /**
     * Animates the wheel for duration ms and stops with segment position under 12 o'clock; a
     * negative position picks one at random, and a non-negative one is used without a bounds
     * check.
     */
    public void spin(int position, long duration) {
        // A wheel with zero or one item is never spun.
        if (items.size() <= 1) {
            return;
        }

        // Randomly select a segment
        if (position < 0) {
            position = new Random().nextInt(items.size());
        }

        selectedIndex = position;

        // Angle at which the selected segment starts
        float targetAngle = startAngle + position * sweepAngle;

        // Add randomness within the segment
        double random = Math.random();
        // The offset is truncated to whole degrees and lies in [0, sweepAngle), so the stop point
        // falls inside the chosen segment.
        targetAngle = targetAngle + (int) (random * sweepAngle);
        // Rotation that carries that point to 270° (the top), normalized to [0, 360). Example:
        // start -90, 4 items, position 1, offset 45 gives target 45 and rotation 225. The rotation
        // count below uses integer division, so 2500 ms gives 2 * 2 = 4 extra turns.
        targetAngle = ((270f - targetAngle) % 360f + 360f) % 360f;

        // Calculate how many complete rotations
        int rotations = (int) (duration / 1000 * 2);
        // Total rotation distance
        float totalRotation = rotations * 360 + targetAngle;

        // Start from the current angle
        float startAngle = this.startAngle + 0;

        // Listeners are removed before cancel so the replaced spin does not report an end.
        if (spinAnimator != null) {
            spinAnimator.removeAllListeners();
            spinAnimator.cancel();
        }

        // The range starts from the current angle, so a new spin continues from where the wheel
        // rests and not from -90.
        spinAnimator = ValueAnimator.ofFloat(startAngle, startAngle + totalRotation);
        spinAnimator.setInterpolator(new AccelerateDecelerateInterpolator()); // Smooth start/end
        spinAnimator.setDuration(duration);

        // Each frame stores the animated angle in the field onDraw reads and schedules a redraw on
        // the next animation frame.
        spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                RotateLayoutView.this.startAngle = animatedValue;
                ViewCompat.postInvalidateOnAnimation(RotateLayoutView.this);
            }
        });

        spinAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // ValueAnimator also calls onAnimationEnd after cancel(), so a spin stopped by
                // cancelAnimation(), including on detach, still reports selectedIndex when a
                // listener is set.
                if (rotateEndListener != null) {
                    rotateEndListener.onRotateEnd(selectedIndex);
                }
            }
        });

        spinAnimator.start();
    }

    /**
     * A null list leaves the current items untouched; otherwise items beyond the ninth are
     * dropped.
     */
    public void setRotateInfos(List<RotateItem> rotateInfos) {
        if (rotateInfos == null) {
            return;
        }

        items.clear();
        for (int i = 0; i < rotateInfos.size(); i++) {
            if (i < segmentCount) {
                final RotateItem item = rotateInfos.get(i);
                items.add(item);

                // Items with an empty URL make no request and keep showing the default avatar.
                if (!TextUtils.isEmpty(item.avatarUrl)) {
                    GlideUtils.loadBitmapWithOption(getContext(), item.avatarUrl, true, new RequestListener<Bitmap>() {
                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            return onBitmapReady(resource, model, target, dataSource, isFirstResource);
                        }

                        // Switches to the UI thread before touching the item, because the item is
                        // read in onDraw.
                        public boolean onBitmapReady(final Bitmap resource, final Object model, final Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            ThreadUtils2.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Assigns only if the loaded model still equals the item's
                                    // current avatarUrl, so a result for a URL that was since
                                    // replaced is ignored.
                                    if (model instanceof String && TextUtils.equals((String) model, item.avatarUrl)) {
                                        item.avatar = resource;
                                        postInvalidate();
                                    }
                                }
                            });
                            // Returning true tells Glide the listener consumed the bitmap, so the
                            // target does not receive it.
                            return true;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // Returning false lets Glide continue its normal failure handling; the
                            // item keeps a null avatar and the default is drawn.
                            return false;
                        }
                    });
                }
            }
        }

        // Resets startAngle to -90 and recomputes sweepAngle for the new item count.
        resetWheel();
        postInvalidate();
    }

    /**
     * Does nothing until a RotateCenterButton has been found in onAttachedToWindow; a resId of 0
     * clears the text.
     */
    public void setCenterText(int resId) {
        if (centerButton == null)
            return;

        if (resId == 0) {
            centerButton.setText("");
        } else {
            centerButton.setText(ResourceUtils.getString(resId));
        }
    }

    public void setOnCallBackPosition(OnRotateEndListener onCallBackPosition) {
        this.rotateEndListener = onCallBackPosition;
    }

    public void setCenterOnClickListener(OnClickListener centerOnClickListener) {
        this.centerClickListener = centerOnClickListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a running spin; the end listener still receives selectedIndex.
        cancelAnimation();
    }

    /**
     * Receives the index into the items list that the wheel stopped on.
     */
    public interface OnRotateEndListener {
        void onRotateEnd(int position);
    }

}
