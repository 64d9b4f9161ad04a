/*
 * Lets the user paint a trail of gift images with a finger. onTouchEvent turns each touch into a
 * Message for PointHandler, which on each move places image views along the path, spaced one image
 * width apart, until 100 are on screen. Dots are grouped into one list per stroke in pointList, so
 * lastStep can undo the newest stroke and clearStep can remove them all. pointMap links each dot's
 * center to its view, and its size is the count sent to onStatusListener. getPoints exports every
 * dot as a fraction of the layout's measured size.
 */
package com.melnotia.maimai.module.gifs.widget.gesturegift

import android.content.Context
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.ui.widget.powerful.PowerFrameLayout
import kotlin.math.abs
import kotlin.math.sqrt

class GestureGiftDrawLayout: PowerFrameLayout {
    private val TAG: String = "GestureGiftDrawLayout"
    private var pointHandler: PointHandler? = null
    /**
     * Read each time a dot view is created, so a change only affects dots drawn later.
     */
    var giftDrawable: Drawable? = null
    private var radius: Double = 0.0
    /**
     * Set once the limit is hit, so onMaxNumber fires only once until the count falls below
     * maxNumber again.
     */
    private var isInMaxNumber: Boolean = false
    var onStatusListener: OnStatusListener? = null
    private var imageWidth: Int = ResourceUtils.dp2px(32f)
    private var imageHeight: Int = ResourceUtils.dp2px(32f)
    private val maxNumber = 100
    /**
     * Holds one list per finished stroke, in drawing order; lastStep pops from the end.
     */
    private val pointList = ArrayList<MutableList<PointF>>()
    /**
     * PointF compares by coordinates, so a dot is found again by its center to remove its view.
     */
    private val pointMap = mutableMapOf<PointF, View>()

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        layoutDirection = LAYOUT_DIRECTION_LTR
        pointHandler = PointHandler()
        // Dots are stepped 2 * radius, which is one image width apart, so neighbouring images
        // touch edge to edge.
        radius = (imageWidth / 2).toDouble()
    }

    fun lastStep() {
        if (pointList.isNotEmpty()) {
            val list = pointList.removeAt(pointList.size - 1)
            for (f in list) {
                removeView(f)
            }
        }
        onStatusListener?.onNumberUpdate(pointMap.size)

        // Re-arms the max notice so the next overflow reports again.
        if (pointMap.size < maxNumber) {
            isInMaxNumber = false
        }
    }

    fun clearStep() {
        pointList.forEach { points ->
            points.forEach { removeView(it) }
        }
        pointList.clear()
        pointMap.clear()
        onStatusListener?.onNumberUpdate(pointMap.size)

        if (pointMap.size < maxNumber) {
            isInMaxNumber = false
        }
    }

    /**
     * Points without a view in pointMap are ignored.
     */
    private fun removeView(f: PointF) {
        if (pointMap.contains(f)) {
            val view = pointMap.remove(f)
            removeView(view)
        }
    }

    /**
     * Handler() binds to the looper of the thread that builds the layout, so the views are added
     * on that thread.
     */
    private inner class PointHandler : Handler() {
        private var points: MutableList<PointF>? = null
        private var lastCircleDot: PointF? = null
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MotionEvent.ACTION_DOWN -> {
                    // The DOWN point itself is not drawn; the first dot comes from the first move.
                    points = mutableListOf()
                }

                MotionEvent.ACTION_MOVE -> {
                    val f = msg.obj as PointF
                    // lastCircleDot is cleared on UP, so each stroke starts with a dot exactly
                    // under the finger.
                    if (lastCircleDot == null) {
                        lastCircleDot = f
                        addView(lastCircleDot)
                        return
                    }

                    // Fill the gap towards the touch point with dots spaced one diameter apart
                    var distance = calculateDistance(lastCircleDot!!, f)
                    // Example with radius 16: from (0,0) to (100,0), dots land at x = 32, 64 and
                    // 96, then 4 px remain. That is under 32, so the loop stops and the next move
                    // continues from (96,0).
                    while (distance >= radius * 2) {
                        // distanceX and distanceY are the direction components of the unit vector;
                        // the branches below apply the signs.
                        val distanceX = abs(f.x - lastCircleDot!!.x).toDouble() / distance
                        val distanceY = abs(f.y - lastCircleDot!!.y).toDouble() / distance
                        val circleDot = PointF()
                        if (f.x >= lastCircleDot!!.x) {
                            circleDot.x = (lastCircleDot!!.x + distanceX * radius * 2).toFloat()
                        } else {
                            circleDot.x = (lastCircleDot!!.x - distanceX * radius * 2).toFloat()
                        }

                        if (f.y >= lastCircleDot!!.y) {
                            circleDot.y = (lastCircleDot!!.y + distanceY * radius * 2).toFloat()
                        } else {
                            circleDot.y = (lastCircleDot!!.y - distanceY * radius * 2).toFloat()
                        }
                        lastCircleDot = circleDot

                        // Stops filling once the limit is reached and leaves the rest of the gap
                        // empty.
                        if (!addView(lastCircleDot)) {
                            break
                        }
                        distance = calculateDistance(lastCircleDot!!, f)
                    }
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    lastCircleDot = null
                    // A stroke that placed no dots, such as a tap, is not kept as an undo step.
                    if ((points?.size ?: 0) > 0) {
                        pointList.add(points!!)
                    }
                }
            }
        }

        private fun calculateDistance(startPointF: PointF, endPointF: PointF): Double {
            val i = startPointF.x - endPointF.x
            val j = startPointF.y - endPointF.y
            return sqrt(((i * i + j * j).toDouble()))
        }

        private fun addView(f: PointF?): Boolean {
            // Refuses the dot once 100 are on screen and reports the limit only on the first
            // refusal.
            if (pointMap.size >= maxNumber) {
                if (!isInMaxNumber) {
                    onStatusListener?.onMaxNumber()
                }
                isInMaxNumber = true
                return false
            }
            f?.let {
                val view = View(context)
                view.background = giftDrawable
                view.layoutParams = FrameLayout.LayoutParams(imageWidth, imageHeight)
                this@GestureGiftDrawLayout.addView(view)
                // Offsets by half the size so the image is centered on the point.
                view.x = f.x - (imageWidth / 2).toFloat()
                view.y = f.y - (imageHeight / 2).toFloat()
                points?.add(f)
                pointMap[f] = view
            }
            onStatusListener?.onNumberUpdate(pointMap.size)
            return true
        }
    }

    fun getPoints(): List<PointF> {
        val list = ArrayList<PointF>()
        pointList.forEach { points ->
            points.forEach {
                val pointF = PointF()
                // Example: a dot at (540, 960) in a 1080 by 1920 layout gives (0.5, 0.5).
                pointF.x = it.x / measuredWidth
                pointF.y = it.y / measuredHeight
                list.add(pointF)
            }
        }
        return list
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) {
            return false
        }
        val message = Message.obtain()
        // The raw action is passed as-is; values other than down, move, up and cancel match no
        // branch in the handler.
        message.what = event.action
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                message.obj = PointF().apply {
                    x = event.x
                    y = event.y
                }
            }

            MotionEvent.ACTION_MOVE -> {
                message.obj = PointF().apply {
                    x = event.x
                    y = event.y
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {

            }
        }
        pointHandler?.sendMessage(message)
        // Returns true so that later move and up events for the gesture keep coming to this view.
        return true
    }

    interface OnStatusListener {
        fun onNumberUpdate(number: Int)

        fun onMaxNumber()

        fun onClose()
    }

    override fun onDetachedFromWindow() {
        // Removes every dot and reports a count of zero before the view leaves the window.
        clearStep()
        super.onDetachedFromWindow()
    }
}
