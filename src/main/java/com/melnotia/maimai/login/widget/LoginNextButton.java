/*
 * A clickable frame that shows a label and, while a touch is down, paints a rounded rectangle
 * behind it. initView builds the fill Paint with alpha 0 and adds the label; onTouchEvent raises
 * the alpha to pressedAlpha on down and returns it to 0 on up or cancel, invalidating each time.
 * onDraw paints the shape with that paint only while a click listener is set and the view is
 * clickable.
 */
package com.melnotia.maimai.login.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.login.R;

public class LoginNextButton extends FrameLayout {
    /**
     * Alpha, out of 255, applied to the fill while a touch is down.
     */
    private final int pressedAlpha = 48;
    private Paint paint;
    private TextView label;

    public LoginNextButton(Context context) {
        super(context);
        initView(context, null);
    }

    public LoginNextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public LoginNextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // In the layout editor nothing is built, so paint and label stay null.
        if (isInEditMode()) {
            return;
        }

        paint = new Paint();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#9c000000"));
        // setAlpha replaces the alpha from the parsed color, so the shape is invisible until a
        // press.
        paint.setAlpha(0);
        paint.setAntiAlias(true);
        // FrameLayout skips onDraw by default; without this the pressed shape would never be
        // drawn.
        setWillNotDraw(false);

        setDrawingCacheEnabled(true);
        setClickable(true);
        addLabel();

    }

    protected void addLabel() {
        label = new TextView(getContext());
        label.setText(getResources().getString(R.string.next));
        label.setTextColor(getResources().getColor(R.color.white));
        label.setTextSize(17);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The label sits 25dp from the top and is centered horizontally only, not vertically.
        params.topMargin = ResourceUtils.dp(getContext(), 25);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        addView(label, params);
    }

    public void setText(String text) {
        // label is null when the view was built in edit mode.
        if (label != null) {
            label.setText(text);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Without a click listener nothing is drawn, so a press changes the alpha but shows no
        // shape.
        boolean drawAble = hasOnClickListeners() && isClickable();

        if (drawAble) { // draw round rect now

            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            int paddingW = ResourceUtils.dp(getContext(), 11);
            int paddingH = ResourceUtils.dp(getContext(), 10);
            // The rect is inset 11dp at the sides, 10dp at the top and 39dp at the bottom; e.g. a
            // 300x120 px view at density 1 gives left 11, right 289, top 10, bottom 81, with 27dp
            // corners.
            int bottomPadding = ResourceUtils.dp(getContext(), 39);
            float radius = ResourceUtils.dp(getContext(), 27);
            float[] corners = {radius, radius, radius, radius, radius, radius, radius, radius};
            RectF rect = new RectF();
            rect.left = paddingW;
            rect.right = width - paddingW;
            rect.top = paddingH;
            rect.bottom = height - bottomPadding;

            Path path = new Path();
            path.addRoundRect(rect, corners, Path.Direction.CCW);
            canvas.drawPath(path, paint);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                paint.setAlpha(pressedAlpha);
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                paint.setAlpha(0);
                invalidate();
        }
        // The superclass still handles the event, so clicks work; the alpha change only affects
        // drawing.
        return super.onTouchEvent(event);
    }

}
