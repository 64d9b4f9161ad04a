/*
 * Draws its own text, centered in the view, with a LinearGradient shader from startColor to
 * endColor in one of four directions read from XML attributes. readAttributes loads an optional
 * font from an asset path, the two colors and the direction. onDraw rebuilds the gradient from the
 * current text bounds on every draw. It never calls the superclass, so the single centered
 * drawText is the only text shown.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import tv.master.common.R;

/**
 * 渐变色
 */
public class GradientColorTextView extends AppCompatTextView {

    /**
     * Values matched against the TextGradientDirection attribute; horizontal is the default.
     */
    public static final int DIRECTION_HORIZONTAL = 0;
    public static final int DIRECTION_VERTICAL = 1;
    public static final int DIRECTION_TOP_RIGHT_TO_BOTTOM_LEFT = 2;
    public static final int DIRECTION_TOP_LEFT_TO_BOTTOM_RIGHT = 3;
    private int startColor;
    private int endColor;
    private int gradientDirection;
    private Rect textBounds = new Rect();
    private LinearGradient gradient;
    private Paint paint;

    public GradientColorTextView(Context context) {
        super(context);
        readAttributes(context,null);
    }

    public GradientColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public GradientColorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    /**
     * Without attributes both colors stay 0, which equals Color.TRANSPARENT, and the direction
     * stays 0, which is horizontal.
     */
    private void readAttributes(Context context, AttributeSet attrs) {

        if (null == attrs) {
            return;
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GradientColorTextView);
        String fontAssetName = typedArray.getString(R.styleable.GradientColorTextView_TextFont);
        if (!TextUtils.isEmpty(fontAssetName)){
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), fontAssetName);
            if (tf != null){
                setTypeface(tf);
            }
        }
        startColor = typedArray.getColor(R.styleable.GradientColorTextView_TextStartColor, Color.TRANSPARENT);
        endColor = typedArray.getColor(R.styleable.GradientColorTextView_TextEndColor, Color.TRANSPARENT);

        gradientDirection = typedArray.getInt(R.styleable.GradientColorTextView_TextGradientDirection, DIRECTION_HORIZONTAL);
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        String string = getText().toString();

        paint = getPaint();

        paint.getTextBounds(string, 0, string.length(), textBounds);
        // Horizontal and diagonal gradients follow the horizontal span of the centered text,
        // using the same start x as drawText below.
        int textStart = getMeasuredWidth() / 2 - textBounds.width() / 2;
        // Any direction value other than these four keeps the gradient from the previous draw, or
        // null before the first one, in which case the text is drawn without a shader.
        if (gradientDirection == DIRECTION_HORIZONTAL) {
            gradient = new LinearGradient(textStart, 0, textStart + textBounds.width(), 0,
                    startColor,endColor, Shader.TileMode.CLAMP);
        } else if (gradientDirection == DIRECTION_VERTICAL) {
            // The vertical gradient runs from y 0 to the height of the text bounds.
            gradient = new LinearGradient(0, 0, 0, textBounds.height(),
                    startColor, endColor, Shader.TileMode.CLAMP);
        } else if (gradientDirection == DIRECTION_TOP_RIGHT_TO_BOTTOM_LEFT) {
            gradient = new LinearGradient(textStart + textBounds.width(), 0, textStart, textBounds.height(),
                    startColor, endColor, Shader.TileMode.CLAMP);
        } else if (gradientDirection == DIRECTION_TOP_LEFT_TO_BOTTOM_RIGHT) {
            gradient = new LinearGradient(textStart, 0, textStart + textBounds.width(), textBounds.height(),
                    startColor, endColor, Shader.TileMode.CLAMP);
        }
        paint.setShader(gradient);

        paint.setTextSize(getTextSize());
        paint.setTypeface(getTypeface());
        // Example: in a 200 by 60 view with text bounds 80 by 20, the text starts at x = 100 - 40
        // = 60 with its baseline at y = 30 + 10 = 40.
        canvas.drawText(string, getMeasuredWidth() / 2 - textBounds.width() / 2, getMeasuredHeight() / 2 + textBounds.height() / 2, paint);
    }
}
