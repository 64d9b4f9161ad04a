/*
 * Builds a horizontal, vertically centered row holding one icon ImageView and one TextView. Every
 * constructor calls init, which copies the styled attributes into fields, adds the icon first,
 * then inserts the text after it or at index 0. The child order is therefore fixed once, at
 * construction. The public setters then change the child views directly, and only setIcon and
 * setText also update the matching fields.
 */
package com.melnotia.maimai.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.melnotia.maimai.common.util.ResourceUtils
import tv.master.common.R

class IconTextLayout : LinearLayout {
    companion object {
        /**
         * Values of itlIconLocation: START places the icon before the text, END places the text
         * before the icon.
         */
        private const val LOCATION_START = 0

        private const val LOCATION_END = 1
    }

    private var mIconIv: ImageView? = null

    private var mTextTv: TextView? = null

    private var drawableId = 0
    private var iconSize = 0
    private var iconLocation = LOCATION_START
    private var iconMarginStart = 0
    private var iconMarginEnd = 0

    private var text: String? = null
    private var textSize = 0f
    private var textColor = 0
    private var text851 = false
    private var textRobot = false
    private var textBold = false
    private var textShadowColor = 0

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // Without attrs, every field keeps its declared zero, false or null value, so a view
        // created in code starts with a 0×0 icon and 0px text.
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.IconTextLayout)
            drawableId =
                typedArray.getResourceId(R.styleable.IconTextLayout_itlIconDrawable, 0)
            iconSize = typedArray.getDimensionPixelSize(
                R.styleable.IconTextLayout_itlIconSize,
                ResourceUtils.dpToPx(context, 16f)
            )
            iconLocation =
                typedArray.getInt(R.styleable.IconTextLayout_itlIconLocation, LOCATION_START)
            iconMarginStart =
                typedArray.getDimensionPixelSize(R.styleable.IconTextLayout_itlIconMarginStart, 0)
            iconMarginEnd =
                typedArray.getDimensionPixelSize(R.styleable.IconTextLayout_itlIconMarginEnd, 0)

            text = typedArray.getString(R.styleable.IconTextLayout_itlText)
            // getDimension keeps the fractional pixel value, which is why the size is applied
            // later with COMPLEX_UNIT_PX and not as sp.
            textSize = typedArray.getDimension(
                R.styleable.IconTextLayout_itlTextSize,
                ResourceUtils.spToPx(context, 14f)
            )
            textColor = typedArray.getColor(
                R.styleable.IconTextLayout_itlTextColor,
                Color.parseColor("#373737")
            )
            text851 = typedArray.getBoolean(R.styleable.IconTextLayout_itlText851, false)
            textRobot = typedArray.getBoolean(R.styleable.IconTextLayout_itlTextRobot, false)
            textBold = typedArray.getBoolean(R.styleable.IconTextLayout_itlTextBold, false)
            textShadowColor = typedArray.getColor(R.styleable.IconTextLayout_itlTextShadowColor, 0)

            typedArray.recycle()
        }

        mIconIv = ImageView(context)
        mIconIv?.scaleType = ImageView.ScaleType.FIT_CENTER
        mIconIv?.setImageResource(drawableId)
        // The icon gets a square box of iconSize on both sides, and FIT_CENTER scales the drawable
        // inside it without stretching.
        val lp = LayoutParams(iconSize, iconSize)
        lp.marginStart = iconMarginStart
        lp.marginEnd = iconMarginEnd
        addView(mIconIv, lp)

        mTextTv = TextView(context)
        // If both flags are true, text851 wins; if the loader returns null, the TextView keeps its
        // default typeface.
        if (text851) {
            val typeface: Typeface? = TextView851.loadTypeface(context)
            if (typeface != null) {
                mTextTv?.typeface = typeface
            }
        } else if (textRobot) {
            val typeface: Typeface? = TextViewRobot.loadTypeface(context)
            if (typeface != null) {
                mTextTv?.typeface = typeface
            }
        }
        mTextTv?.text = text
        mTextTv?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        mTextTv?.setTextColor(textColor)
        // Without the extra font padding above and below the glyphs, the text sits closer to the
        // icon's vertical center.
        mTextTv?.includeFontPadding = false
        // The paint draws fake bold, so it works even when the loaded typeface has no bold style.
        mTextTv?.paint?.isFakeBoldText = textBold
        // Zero, the attribute default, means no shadow; any other color draws a 3px-radius shadow
        // shifted down by ResourceUtils.dpToPxDefault(1f).
        if (textShadowColor != 0) {
            mTextTv?.setShadowLayer(3.0f, 0.0f, ResourceUtils.dpToPxDefault(1f).toFloat(), textShadowColor)
        }
        when (iconLocation) {
            LOCATION_START -> {
                addView(mTextTv, LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
            LOCATION_END -> {
                // Index 0 puts the text in front of the icon, which was already added.
                addView(mTextTv, 0, LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
        }
    }

    fun setIcon(drawableId: Int) {
        this.drawableId = drawableId
        mIconIv?.setImageResource(drawableId)
    }

    fun getIconView(): ImageView? {
        return mIconIv
    }

    /**
     * The icon's existing LinearLayout params are edited in place, so the margins set in init are
     * kept.
     */
    fun setIconSize(iconSize: Int) {
        val lp: ViewGroup.LayoutParams? = mIconIv?.layoutParams
        lp?.height = iconSize
        lp?.width = iconSize
        mIconIv?.layoutParams = lp
    }

    /**
     * The field keeps a String copy, so spans reach the TextView, but getText returns only the
     * plain characters.
     */
    fun setText(text: CharSequence?) {
        mTextTv?.text = text
        this.text = text?.toString()
    }

    fun getText(): String? {
        return text
    }

    /**
     * Only the view changes; the textColor field keeps its construction value.
     */
    fun setTextColor(color: Int) {
        mTextTv?.setTextColor(color)
    }
}
