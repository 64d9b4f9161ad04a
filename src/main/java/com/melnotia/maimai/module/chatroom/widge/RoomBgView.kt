/*
 * Paints a full-size background by stacking three linear gradients: a horizontal pink-to-blue
 * base, then a translucent white sheen and a dark shade that both run diagonally from the
 * top-right corner. Each constructor sets up the three paints once. Shaders are rebuilt on every
 * draw from the measured size, so the gradients stretch with the view.
 */
package com.melnotia.maimai.module.chatroom.widge

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

class RoomBgView : View {

    private val pinkBluePaint =Paint()
    private val whiteFadePaint =Paint()
    private val darkShadePaint =Paint()

    constructor(context: Context):super(context){
        initPaints(context)
    }

    constructor(context: Context,attrs:AttributeSet?):super(context,attrs){
        initPaints(context)
    }

    constructor(context: Context,attrs:AttributeSet?,defStyleAttr:Int):super(context,attrs,defStyleAttr){
        initPaints(context)
    }

    /**
     * Sets only fill style and anti-aliasing; each paint's shader stays unset until onDraw assigns
     * one.
     */
    private fun initPaints(context:Context){
        pinkBluePaint.style=Paint.Style.FILL
        pinkBluePaint.isAntiAlias=true

        whiteFadePaint.style=Paint.Style.FILL
        whiteFadePaint.isAntiAlias=true

        darkShadePaint.style=Paint.Style.FILL
        darkShadePaint.isAntiAlias=true

    }

    // Three gradient layers drawn over the whole view, one on top of the other
    override fun onDraw(canvas: Canvas?){
        super.onDraw(canvas)
        // The rectangle spans the measured size, so a view measured at zero width or height draws
        // nothing visible.
        val rect = RectF()
        rect.left=0f
        rect.top=0f
        rect.right=measuredWidth.toFloat()
        rect.bottom= measuredHeight.toFloat()

        val colors  = intArrayOf(Color.parseColor("#FFEB65A1"),
                Color.parseColor("#FF359DE8"))
        // For a 1000x600 view this runs from (41.07, 299.95) to (1000, 300), which is almost
        // horizontal; CLAMP keeps solid pink left of x≈41.
        val linearGradient = LinearGradient(0.041066665f * measuredWidth, 0.49991006f * measuredHeight,
                measuredWidth.toFloat(), measuredHeight / 2f, colors, null,
                Shader.TileMode.CLAMP)
        pinkBluePaint.shader=linearGradient

        canvas?.drawRect(rect,pinkBluePaint)


        val whiteFadeColors  = intArrayOf(Color.parseColor("#80FFFFFF"),
                Color.parseColor("#00FFFFFF"))
        // For 1000x600 this fades from 50% white at the top-right corner to transparent at about
        // (450, 584).
        val whiteFadeGradient = LinearGradient(measuredWidth.toFloat(), 0f,
                measuredWidth * 0.44982666f, measuredHeight * 0.9731859f,
                whiteFadeColors,null,
                Shader.TileMode.CLAMP)
        whiteFadePaint.shader=whiteFadeGradient

        canvas?.drawRect(rect,whiteFadePaint)


        val darkShadeColors  = intArrayOf(Color.parseColor("#FF432940"),
                Color.parseColor("#80000000"))
        // The start color is fully opaque, so near the top-right corner this last layer hides both
        // layers beneath; the draw order decides what shows.
        val darkShadeGradient = LinearGradient(measuredWidth.toFloat(), 0f,
                measuredWidth * 0.507f, measuredHeight * 0.9738831f,
                darkShadeColors,null,
                Shader.TileMode.CLAMP)
        darkShadePaint.shader=darkShadeGradient

        canvas?.drawRect(rect,darkShadePaint)

    }
}
