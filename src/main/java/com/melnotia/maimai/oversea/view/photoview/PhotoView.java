/*
 * Shows a drawable through a matrix built from two parts. baseMatrix fits the image centred in the
 * view, and zoomMatrix holds the user's zoom and pan on top of it. Gestures change only
 * zoomMatrix: pinch and double tap go through zoomBy, and drag uses postTranslate. applyMatrix
 * then combines both, shifts the result back inside the view and sets it. A new drawable or a new
 * view size resets both to the fitted state.
 */
package com.melnotia.maimai.oversea.view.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view for looking at a photo: the image starts fitted to the view, pinch zooms it
 * (1x to MAX_SCALE), double tap toggles between fitted and DOUBLE_TAP_SCALE, and a zoomed image
 * can be dragged, never past its edges.
 */
public class PhotoView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    /**
     * Fit-centre mapping from drawable to view, rebuilt only in resetMatrix.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * User zoom and pan in view coordinates, applied after baseMatrix. Its x-scale is the zoom
     * level.
     */
    private final Matrix zoomMatrix = new Matrix();
    /**
     * drawMatrix and displayRect are reused by every applyMatrix call rather than allocated per
     * touch event.
     */
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ImageView honours setImageMatrix only with ScaleType.MATRIX, so it is set here through
        // super.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is the change since the previous event, so successive calls
                // multiply into the total zoom.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // GestureDetector reports later scrolls and double taps only if onDown returns
                // true.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX and distanceY are the old position minus the new one, hence the minus
                // signs. applyMatrix then clamps the pan, so an unzoomed image snaps back to
                // centre.
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // A scale above 1.01 allows for float rounding and goes back to 1x; otherwise it
                // zooms to 2.5x around the tap. For example, at 1x the factor is 2.5, and at 3x it
                // is 1/3.
                zoomBy((scale > 1.01f ? 1f : DOUBLE_TAP_SCALE) / scale, e.getX(), e.getY());
                return true;
            }
        });
    }

    /**
     * The zoom on top of the fitted image: 1 is fitted.
     */
    private float getScale() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        // Only MSCALE_X is read. This equals the zoom because zoomMatrix only ever gets uniform
        // scales and translations.
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        // The target is clamped to 1..MAX_SCALE and the step is target/scale, so a pinch past a
        // limit stops exactly on it. For example, scale 3.5 with factor 1.5 gives target 4 and
        // step 4/3.5.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        zoomMatrix.postScale(target / scale, target / scale, focusX, focusY);
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The super constructor may set an image before this class's fields exist.
        if (zoomMatrix != null) {
            resetMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size, so a resize discards the user's zoom and fits the
        // image again.
        resetMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no image, touches fall back to normal ImageView handling, such as clicks.
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Both detectors see every event. Returning true consumes them all, so the view's own
        // click handling does not run while an image is shown.
        return true;
    }

    private void resetMatrix() {
        Drawable drawable = getDrawable();
        zoomMatrix.reset();
        baseMatrix.reset();
        // Without a drawable, a laid-out size or positive intrinsic dimensions, there is nothing
        // to fit, so the identity matrix is set. A ColorDrawable, for example, reports -1.
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            setImageMatrix(baseMatrix);
            return;
        }
        RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, getWidth(), getHeight());
        // CENTER scales uniformly to fit inside the view and centres the image, so at zoom 1 it
        // never exceeds the view on either axis.
        baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        applyMatrix();
    }

    /**
     * Keeps the image inside the view: centred on an axis where it is smaller than the view,
     * otherwise with no gap at its edges.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // Base comes first, then zoom, so zoom and pan act in view coordinates on the fitted
        // image.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(displayRect);
        float dx = fixOffset(displayRect.left, displayRect.right, getWidth());
        float dy = fixOffset(displayRect.top, displayRect.bottom, getHeight());
        if (dx != 0 || dy != 0) {
            // The correction is also written into zoomMatrix, so the pan limit carries into the
            // next gesture instead of lasting only one frame.
            zoomMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(drawMatrix);
    }

    private static float fixOffset(float start, float end, int viewSize) {
        // Returns the shift that fixes one axis. Example with view 1000: an image at -100..700
        // (800 wide) fits, so the shift is (1000-800)/2 + 100 = 200, giving 100..900. An image at
        // 200..1400 is wider and starts past 0, so the shift is -200.
        float size = end - start;
        if (size <= viewSize) {
            return (viewSize - size) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }
}
