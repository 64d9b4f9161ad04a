/*
 * Draws circles that grow from the view's centre and fade as they grow, like ripples. start sets
 * running and runs waveRunnable, which reposts itself every speed ms and adds a circle while the
 * count is below maxCircle. Each circle stores only its creation time, and its radius and alpha
 * are computed at draw time from elapsed time over duration, passed through the interpolator.
 * onDraw moves circles older than duration into a small pool for reuse, and it keeps requesting
 * frames every frameDelay ms while any circles remain. stop clears running and the list, which
 * ends both the emit loop and the redraw loop.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.core.util.Pools;

import com.melnotia.maimai.common.util.ResourceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Description: 波浪控件
 */
public class WaveView extends View {
    // 波纹最大范围
    private float maxRadius;
    private long duration = 1000; // 扩散时间
    private float initialRadius; // 原始大小
    /**
     * Starts at 0, so the first addCircle always passes the spacing check.
     */
    private long lastEmitTime; // 上一个波纹产生时间
    private int speed = 400; // 多少ms产生一个
    private float maxRadiusRate = 1.0f;
    private int frameDelay = 80;//刷新间隔(ms)
    /**
     * Zero or less means no cap.
     */
    private int maxCircle = 0;//最大波纹数量
    private List<WaveCircle> circles = new ArrayList<>();
    private boolean running;
    private boolean hasMaxRadius;
    private Paint paint;
    private Style style = Style.STROKE;
    private int color = 0xffffffff;
    private Interpolator interpolator = new LinearInterpolator();
    private WavePool pool;
    private Runnable waveRunnable = new Runnable() {
        @Override
        public void run() {
            if (isRunning()) {
                // At the cap no circle is added, but a redraw is still requested and the loop
                // keeps ticking.
                if (maxCircle <= 0 || circles.size() < maxCircle) {
                    addCircle();
                } else {
                    postInvalidate();
                }
                // Reposted only while running, so after stop the next tick ends the loop.
                postDelayed(waveRunnable, speed);
            }
        }
    };

    public WaveView(Context context) {
        super(context);
        init();
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(style);
        paint.setColor(color);
        //线宽 1.8dp
        paint.setStrokeWidth(ResourceUtils.dp2px(getContext(), 1.8f));
        //对象池容量为 6
        pool = new WavePool(6);
    }

    public void setStyle(Style style) {
        this.style = style;
        paint.setStyle(style);
    }

    public void setStroke(float stroke) {
        paint.setStrokeWidth(stroke);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (!hasMaxRadius) {
            // A size change updates the radius only if setMaxRadius was never called. For example,
            // a 300×200 view at rate 1.0 gets min(300, 200) × 1.0 / 2 = 100. setMaxRadiusRate
            // takes effect only at the next size change.
            maxRadius = Math.min(w, h) * maxRadiusRate / 2;
        }
    }

    public void setMaxRadiusRate(float maxRadiusRate) {
        this.maxRadiusRate = maxRadiusRate;
    }

    public void setMaxCircle(int max) {
        this.maxCircle = max;
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }

    public void start() {
        if (!isRunning()) {
            running = true;
            // The first tick runs at once on the calling thread, and later ticks run through
            // postDelayed.
            waveRunnable.run();
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void stop() {
        running = false;
        circles.clear();
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Iterator<WaveCircle> iterator = circles.iterator();
        while (iterator.hasNext()) {
            WaveCircle circle = iterator.next();
            float radius = circle.getRadius();
            // Expired circles are removed through the iterator, because removing from the list
            // directly would break the iteration.
            if (System.currentTimeMillis() - circle.createdAt > duration) {
                iterator.remove();
                if (pool != null) pool.recycle(circle);
            } else {
                paint.setAlpha(circle.getAlpha());
                // Integer division puts the centre at the middle pixel, e.g. 150 for a width of
                // 301.
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
            }
        }
        // Keeps redrawing only while circles remain. With none left, addCircle must restart the
        // redraw loop.
        if (circles.size() > 0) {
            postInvalidateDelayed(frameDelay);
        }
    }

    public void setInitialRadius(float radius) {
        this.initialRadius = radius;
    }

    public void setDuration(long millisecond) {
        this.duration = millisecond;
    }

    public void setMaxRadius(float maxRadius) {
        this.maxRadius = maxRadius;
        hasMaxRadius = true;
    }

    public void setSpeed(int duration) {
        this.speed = duration;
    }

    private void addCircle() {
        long c = System.currentTimeMillis();
        // Keeps circles at least speed ms apart. With speed 400 and the last circle at t=1000, a
        // call at t=1390 adds nothing.
        if (c - lastEmitTime < speed) return;

        WaveCircle circle = null;
        // WavePool.obtain allocates when the pool is empty, so the following null check only
        // matters when pool is null.
        if (pool != null) circle = pool.obtain();
        if (circle == null) circle = new WaveCircle();

        // Reset because a pooled circle still holds its old creation time.
        circle.createdAt = System.currentTimeMillis();
        // Redraw is requested only when the list was empty, since otherwise onDraw is already
        // rescheduling itself.
        boolean post = circles.size() <= 0;
        circles.add(circle);
        lastEmitTime = c;
        if (post) postInvalidate();
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        // A null interpolator falls back to linear.
        if (interpolator == null) this.interpolator = new LinearInterpolator();
    }

    private class WavePool extends Pools.SimplePool<WaveCircle> {

        public WavePool(int maxPoolSize) {
            super(maxPoolSize);
        }

        @Override
        public WaveCircle acquire() {
            return obtain();
        }

        @Override
        public boolean release(WaveCircle circle) {
            return recycle(circle);
        }

        public WaveCircle obtain() {
            WaveCircle circle = super.acquire();
            if (circle == null) circle = new WaveCircle();
            return circle;
        }

        // 放回池中，返回值恒为 false
        public boolean recycle(WaveCircle circle) {
            // SimplePool throws when the same object is released twice. That exception is printed
            // and swallowed here.
            try {
                super.release(circle);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    private class WaveCircle {

        private long createdAt = System.currentTimeMillis();

        int getAlpha() {
            // The fraction of radius growth reached, mapped through the interpolator and inverted.
            // With the linear interpolator, a circle halfway out gets (int)(255 − 0.5 × 255) =
            // 127.
            float percent = (getRadius() - initialRadius) / (maxRadius - initialRadius);
            return (int) (255 - interpolator.getInterpolation(percent) * 255);
        }

        float getRadius() {
            // The elapsed fraction of duration. With duration 1000, initialRadius 0 and maxRadius
            // 100, a circle 250 ms old has radius 25. onDraw removes circles past duration, so
            // drawn fractions stay at or below 1.
            float percent = ((System.currentTimeMillis() - createdAt) * 1.0f / duration);
            return initialRadius + interpolator.getInterpolation(percent) * (maxRadius - initialRadius);
        }
    }

}
