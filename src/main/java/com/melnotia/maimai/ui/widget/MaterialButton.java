/*
 * A custom-drawn button with a drop shadow, a rounded body and a touch ripple, showing an icon
 * bitmap if one is set and centred text otherwise. Resource defaults are read first, and XML
 * attributes may override them before the paints are configured. Touch events drive three states:
 * a press starts a ripple growing from the touch point and deepens the shadow, a release fades the
 * ripple as it keeps growing, and onDraw returns the view to idle once the fade ends. onDraw keeps
 * requesting frames until each animation finishes.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import tv.master.common.R;

/**
 * Material Design Button
 * 
 */
public class MaterialButton extends View {

	private static final String TAG = MaterialButton.class.getSimpleName();

	// 控件状态
	private static final int STATE_IDLE = 0x1;
	private static final int STATE_PRESSED = 0x2;
	private static final int STATE_RELEASED = 0x3;

	// 动画时间
	private static final long ANIMATION_DURATION = 200;

	// 控件状态
	private int state = STATE_IDLE;

	// 控件属性
	private int textSize;
	private int textColor;
	private int cornerRadius;
	private int normalColor;
	private int shadowColor;
	private int rippleColor;
	private int paddingLeft;
	private int paddingRight;
	private int paddingTop;
	private int paddingBottom;

	// 坐标属性
	private String text = "";
	private Bitmap icon;
	private Point touchPoint;
	private Path clipPath;
	private RectF bounds;

	// 画笔属性
	private long pressTime;
	/**
	 * Radius reached when the press ended, kept so the release animation continues from it rather
	 * than starting again at zero.
	 */
	private int rippleRadius;
	private Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

	public MaterialButton(Context context) {
		this(context, null);
	}

	public MaterialButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public MaterialButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		// 初始化坐标
		touchPoint = new Point();

		// 初始化控件属性
		textColor = getColorRes(R.color.text_color);
		textSize = getDimensionRes(R.dimen.text_size);
		cornerRadius = getDimensionRes(R.dimen.corner_radius);
		normalColor = getColorRes(R.color.color_normal);
		shadowColor = getColorRes(R.color.color_shadow);
		rippleColor = getColorRes(R.color.color_ripple);
		paddingLeft = getDimensionRes(R.dimen.padding_left);
		paddingRight = getDimensionRes(R.dimen.padding_right);
		paddingTop = getDimensionRes(R.dimen.padding_top);
		paddingBottom = getDimensionRes(R.dimen.padding_bottom);
		// Attributes are loaded before any paint is configured, so XML values reach the paints;
		// padding is read only from resources.
		if (attrs != null)
			loadAttributes(context, attrs);

		// 初始化阴影
		shadowPaint.setColor(normalColor);
		// Resting shadow: blur 5, offset down by 0.8 of the top padding; for example, top padding
		// 10 gives an offset of 8.
		shadowPaint.setShadowLayer(5f, 0f, Math.round(0.8 * paddingTop), shadowColor);
		// A software layer lets the paint's shadow layer render under the rounded rectangle drawn
		// with it.
		setLayerType(View.LAYER_TYPE_SOFTWARE, shadowPaint);

		// 初始化波纹
		ripplePaint.setColor(rippleColor);

		// 初始化文本
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	private void loadAttributes(Context context, AttributeSet attrs) {
		// 加载属性
		TypedArray attributes = obtainAttributes(context, attrs, R.styleable.MaterialButton);
		if (attributes != null) {
			try {
				text = attributes.getString(R.styleable.MaterialButton_text);
				if (text == null)
					text = "";

				int defaultValue = getDimensionRes(R.dimen.text_size);
				textSize = attributes.getDimensionPixelSize(R.styleable.MaterialButton_text_size, defaultValue);

				defaultValue = getColorRes(R.color.text_color);
				textColor = attributes.getColor(R.styleable.MaterialButton_text_color, defaultValue);

				Drawable drawable = attributes.getDrawable(R.styleable.MaterialButton_icon);
				// The icon attribute must resolve to a BitmapDrawable, because it is cast without
				// a check.
				if (drawable != null)
					icon = ((BitmapDrawable) drawable).getBitmap();

				defaultValue = getColorRes(R.color.color_normal);
				normalColor = attributes.getColor(R.styleable.MaterialButton_color_normal, defaultValue);

				defaultValue = getColorRes(R.color.color_shadow);
				shadowColor = attributes.getColor(R.styleable.MaterialButton_color_shadow, defaultValue);

				defaultValue = getColorRes(R.color.color_ripple);
				rippleColor = attributes.getColor(R.styleable.MaterialButton_color_ripple, defaultValue);

				defaultValue = getDimensionRes(R.dimen.corner_radius);
				cornerRadius = attributes.getDimensionPixelSize(R.styleable.MaterialButton_corner_radius, defaultValue);
			} finally {
				// Recycled in finally, so the TypedArray is released even if a lookup throws.
				attributes.recycle();
			}
		}
	}

	// 获取String资源
	private String getStringRes(int resource) {
		return getResources().getString(resource);
	}

	// 获取Color资源
	private int getColorRes(int resource) {
		return getResources().getColor(resource);
	}

	// 获取Dimension资源
	private int getDimensionRes(int resource) {
		return getResources().getDimensionPixelSize(resource);
	}

	// 获取Drawable资源
	private Drawable getDrawableRes(int resource) {
		return getResources().getDrawable(resource);
	}

	// 获取属性
	private TypedArray obtainAttributes(Context context, AttributeSet attrs, int[] attributes) {
		return context.obtainStyledAttributes(attrs, attributes, 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Updated on every event, moves included, so the ripple centre follows the finger.
		touchPoint.set(Math.round(event.getX()), Math.round(event.getY()));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			state = STATE_PRESSED;
			pressTime = System.currentTimeMillis();
			// Pressed shadow: blur 10 and offset of top padding plus 4, which gives 14 for padding
			// 10.
			shadowPaint.setShadowLayer(10f, 0f, paddingTop + 4, shadowColor);
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			state = STATE_RELEASED;
			pressTime = System.currentTimeMillis();
			shadowPaint.setShadowLayer(5f, 0f, Math.round(0.8 * paddingTop), shadowColor);
			invalidate();
			break;
		default:
			break;
		}
		// Super returns false for a view that is not clickable, and then the later events of the
		// gesture, including UP, are not delivered here.
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Bounds and the clip path are built once from the size at first draw, and later size
		// changes do not update them. For example, width 200 with left and right padding 10 gives
		// left 10 and right 190.
		if (bounds == null) {
			// 初始化边框
			bounds = new RectF();
			bounds.left = paddingLeft;
			bounds.top = paddingTop;
			bounds.right = getWidth() - paddingRight;
			bounds.bottom = getHeight() - paddingBottom;
		}

		// 绘制阴影
		canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, shadowPaint);
		// The save/restore pair limits the rounded clip to the ripple, so the icon or text drawn
		// afterwards is not clipped.
		canvas.save();

		// 剪切区域
		if (state == STATE_PRESSED || state == STATE_RELEASED) {
			if (clipPath == null) {
				clipPath = new Path();
				clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
			}
			canvas.clipPath(clipPath);
		}

		// 绘制波纹
		long gap = System.currentTimeMillis() - pressTime;
		// 本帧绘制的波纹半径，rippleRadius 保存按下结束时的半径
		int radius = 0;
		switch (state) {
		case STATE_IDLE:
			break;
		case STATE_PRESSED:
			ripplePaint.setAlpha(255);
			if (gap < ANIMATION_DURATION) {
				// Grows linearly to half the width over 200 ms. With width 300 and a gap of 100
				// ms, 100*300/2/200 gives 75 in long division before rounding. postInvalidate
				// requests the next frame until the growth ends.
				radius = Math.round(gap * getWidth() / 2 / ANIMATION_DURATION);
				postInvalidate();
			} else {
				radius = getWidth() / 2;
			}
			rippleRadius = radius;
			break;
		case STATE_RELEASED:
			if (gap < ANIMATION_DURATION) {
				// Fades from 255 to 0 over 200 ms; a gap of 50 gives 255*150/200 = 191 after
				// integer division.
				int alpha = Math.round(255 * (ANIMATION_DURATION - gap) / ANIMATION_DURATION);
				ripplePaint.setAlpha(alpha);
				// Keeps growing from the press-end radius; with width 300 and a gap of 50, 75 plus
				// 37 gives 112.
				radius = rippleRadius + Math.round(gap * getWidth() / 2 / ANIMATION_DURATION);
				postInvalidate();
			} else {
				ripplePaint.setAlpha(0);
				// Once the fade ends the view goes idle, and one more frame is requested so it is
				// redrawn without the clip.
				state = STATE_IDLE;
				postInvalidate();
			}
			break;
		default:
			break;
		}
		canvas.drawCircle(touchPoint.x, touchPoint.y, radius, ripplePaint);
		canvas.restore();

		// 绘制图标/文本
		if (icon != null) {
			// The halving is done in integer arithmetic, so an odd size difference loses half a
			// pixel. Vertical position is centred, then shifted by top padding minus bottom
			// padding.
			float x = (getWidth() - icon.getWidth()) / 2;
			float y = (getHeight() - icon.getHeight()) / 2 - paddingBottom + paddingTop;
			canvas.drawBitmap(icon, x, y, iconPaint);
		} else
			drawText(canvas);
	}
	
	/**
	 * 绘制文本
	 * 
	 * @param canvas
	 */
	public void drawText(Canvas canvas) {
		Rect bounds = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), bounds);
		// Ascent is negative, so subtracting it adds its height. For example, height 100 and
		// ascent -20 give a baseline of 60, then the bottom padding lifts it further.
		float y = (canvas.getHeight() - textPaint.ascent()) / 2 - paddingBottom;
		canvas.drawText(text, canvas.getWidth() / 2, y, textPaint);
	}

		
	
}
