/*
 * A clickable text view, used as the roulette's center button, that paints a pointer-shaped
 * overlay on top of its text. The overlay is a circle of radius about width/3 around the view
 * center, with its top opened into a tip at the top edge. The overlay is invisible (alpha 0) at
 * rest and turns semi-opaque (alpha 48) from ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
 * onSizeChanged supplies the dimensions onDraw uses.
 */
package com.melnotia.maimai.roulette.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

public class RotateCenterButton extends AppCompatTextView {

    private int viewWidth;
    private int viewHeight;
    private Paint arrowPaint;
    /**
     * Alpha applied to the overlay while the finger is down; 0 is used at rest.
     */
    private final int pressAlpha = 48;


    public RotateCenterButton(Context context) {
        super(context);
        initPaint(context, null);
    }

    public RotateCenterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context, attrs);
    }

    public RotateCenterButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context, attrs);
    }


    /**
     * In the layout editor preview this returns early, so the paint and the clickable flag are not
     * set up there.
     */
    private void initPaint(Context context, AttributeSet attrs) {
        if (this.isInEditMode()) {
            return;
        }

        arrowPaint = new Paint();
        arrowPaint.setStyle(Paint.Style.FILL);
        arrowPaint.setColor(Color.parseColor("#9c000000"));
        // Overrides the alpha given in the color string, so the overlay starts hidden.
        arrowPaint.setAlpha(0);
        arrowPaint.setAntiAlias(true);

        this.setWillNotDraw(false);
        // Clickable views receive the full gesture, including the ACTION_UP that hides the
        // overlay.
        this.setClickable(true);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Radius of the circular part: for a 300 px wide view, 100 + 10 = 110 px.
        float smallR = viewWidth / 3.0f + viewWidth / 30.0f;
        Path path = new Path();
        path.moveTo(this.viewWidth / 2.0f, 10);
        path.lineTo(this.viewWidth / 3.0f, this.viewHeight / 2.0f - smallR);
        //绘制弧形时，指定圆心和半径
        final RectF rectF = new RectF();
        rectF.left = this.viewWidth / 2.0f - smallR;
        rectF.top = this.viewHeight / 2.0f - smallR;
        rectF.right = this.viewWidth / 2.0f + smallR;
        rectF.bottom = this.viewHeight / 2.0f + smallR;
        // Starts at 240° (upper left of the circle) and sweeps 300° counter-clockwise to 300°
        // (upper right), leaving the top 60° open for the tip.
        path.addArc(rectF, 240, -300);
        // Joins the arc's end to the tip 10 px below the top edge; close() then returns to the
        // arc's start, which completes the pointer.
        path.lineTo(this.viewWidth / 2.0f, 10);
        path.close();
        canvas.drawPath(path, arrowPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                arrowPaint.setAlpha(pressAlpha);
                invalidate();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                arrowPaint.setAlpha(0);
                invalidate();
                break;
            }
            default:
                break;
        }
        // Returns the parent's result, so normal click handling still runs after the overlay alpha
        // changes.
        return super.onTouchEvent(event);
    }
}
