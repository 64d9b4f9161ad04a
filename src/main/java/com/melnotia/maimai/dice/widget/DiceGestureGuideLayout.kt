/*
 * Shows a hand icon that hops between the centres of the items currently visible in a grid
 * RecyclerView, as a gesture hint. startAnim collects those centres into pointsArray and resets
 * pointIndex. It then calls goAnim, which builds a move-then-pulse animation toward the next point
 * and restarts itself from the end listener while isStop is false. nextPoint walks the points in
 * order and wraps around, so the hand keeps looping. stopAnim sets isStop, cancels the animator
 * and hides the hand, and it also runs when the view is detached from the window.
 */
package com.melnotia.maimai.dice.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.log.Logger
import com.melnotia.maimai.common.util.ListUtils
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.dice.R
import com.melnotia.maimai.utils.SimpleAnimatorListener

class DiceGestureGuideLayout : FrameLayout {
    private var handView: View? = null
    /**
     * Item centres in RecyclerView coordinates, refilled on each successful startAnim and read in
     * order by nextPoint; they are applied as translations of handView inside this layout.
     */
    private val pointsArray: MutableList<PointF> = ArrayList<PointF>()
    private var pointIndex = 0
    private var handAnimator: AnimatorSet? = null
    private var isAdd = true


    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    private fun initView(context: Context) {
        handView = View(context)
        val handLayoutParams = LayoutParams(ResourceUtils.dpToPx(40f), ResourceUtils.dpToPx(40f))
        addView(handView, handLayoutParams)
        handView?.visibility = View.GONE
        handView?.setBackgroundResource(R.mipmap.ic_dice_hand)
    }

    /**
     * Returns the point at pointIndex and then advances the index, wrapping to 0 after the last
     * one. With three points the order is 0, 1, 2, 0 and so on. An empty list yields (0,0), which
     * sends the hand back to the layout's top-left.
     */
    private fun nextPoint(): PointF {
        if (ListUtils.isEmpty(pointsArray)) {
            return PointF(0f, 0f)
        }
        val nextPoint: PointF = pointsArray.get(pointIndex)
        if (pointIndex == pointsArray.size - 1) {
            pointIndex = 0
        } else {
            pointIndex++
        }
        return nextPoint
    }

    fun startAnim(recyclerView: RecyclerView?) {
        Logger.tag(TAG).info("startAnim")
        // A call made while the loop is running is ignored, so the points are not recollected
        // mid-animation.
        if (handAnimator != null && handAnimator!!.isRunning) {
            Logger.tag(TAG).info("animator is running")
            return
        }
        isStop = false
        if (recyclerView != null) {
            val layoutManager = recyclerView.layoutManager as GridLayoutManager?
            if (layoutManager != null) {
                val firstVisibleItemPosition: Int = layoutManager.findFirstVisibleItemPosition()
                val lastVisibleItemPosition: Int = layoutManager.findLastVisibleItemPosition()
                // Before the grid has laid out any item both positions are -1, so the call is
                // retried on the RecyclerView's message queue unless stopAnim ran in the meantime.
                if (firstVisibleItemPosition == -1 && lastVisibleItemPosition == -1) {
                    Logger.tag(TAG).info("find no view")
                    recyclerView.post {
                        if (!isStop) {
                            startAnim(recyclerView)
                        }
                    }
                    return
                }
                pointsArray.clear()
                for (i in firstVisibleItemPosition..lastVisibleItemPosition) {
                    val view: View? = layoutManager.findViewByPosition(i)
                    if (view != null) {
                        // The centre is the item's position plus half its measured size, using
                        // integer division. For example, x=100 with width 201 gives 200. The
                        // hand's top-left corner, not its centre, is moved to this point.
                        val startX = view.getX() + view.measuredWidth / 2
                        val startY = view.getY() + view.measuredHeight / 2
                        val point = PointF(startX, startY)
                        pointsArray.add(point)
                    }
                }
                pointIndex = 0
                goAnim()
            }
        }


    }

    private fun goAnim() {
        Logger.tag(TAG).info("goAnim")
        if (handView != null) {
            handView?.setVisibility(View.VISIBLE)
            // Each hop starts from the hand's current translation, so it continues from the
            // previous target; the first hop starts at (0,0).
            val currentPoint = PointF(handView?.translationX ?: 0f, handView?.translationY ?: 0f)
            val nextPoint = nextPoint()
            val moveSet = AnimatorSet()
            val moveX = ObjectAnimator.ofFloat(handView, "translationX", currentPoint.x, nextPoint.x)
            moveX.duration = 200
            val moveY = ObjectAnimator.ofFloat(handView, "translationY", currentPoint.y, nextPoint.y)
            moveY.duration = 200
            moveSet.playTogether(moveX, moveY)
            val holdSet = AnimatorSet()
            // Position stays fixed for 1000 ms while the scale pulses twice to 1.1x, so a full
            // cycle lasts 1200 ms.
            val holdX = ObjectAnimator.ofFloat(handView, "translationX", nextPoint.x, nextPoint.x)
            holdX.duration = 1000
            val holdY = ObjectAnimator.ofFloat(handView, "translationY", nextPoint.y, nextPoint.y)
            holdY.duration = 1000
            val scaleX = ObjectAnimator.ofFloat(handView, "scaleX", 1f, 1.1f, 1f, 1.1f, 1f)
            scaleX.duration = 1000
            val scaleY = ObjectAnimator.ofFloat(handView, "scaleY", 1f, 1.1f, 1f, 1.1f, 1f)
            scaleY.duration = 1000
            holdSet.playTogether(holdX, holdY, scaleX, scaleY)
            // Listeners are removed before cancel because cancel reports onAnimationEnd, which
            // would otherwise start goAnim again.
            if (handAnimator != null) {
                handAnimator?.removeAllListeners()
                handAnimator?.cancel()
            }
            handAnimator = null
            handAnimator = AnimatorSet()
            handAnimator?.playSequentially(moveSet, holdSet)
            handAnimator?.addListener(object : SimpleAnimatorListener() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    Logger.tag(TAG).info("onAnimationEnd")
                    // The loop continues by building a fresh animator toward the following point.
                    if (!isStop) {
                        Logger.tag(TAG).info("not stop")
                        goAnim()
                    }
                }
            })
            handAnimator?.start()
        }
    }

    private var isStop = false

    fun stopAnim() {
        Logger.tag(TAG).info("stopAnim")
        // Set before cancel, because cancel still delivers onAnimationEnd to the attached listener
        // and this flag keeps it from restarting goAnim.
        isStop = true
        handAnimator?.cancel()
        handAnimator?.removeAllListeners()
        handAnimator = null
        handView?.visibility = View.GONE
    }

    override fun onDetachedFromWindow() {
        // Stopping here also ends any pending retry posted by startAnim, since that retry checks
        // isStop.
        stopAnim()
        super.onDetachedFromWindow()
    }

    companion object {
        private const val TAG = "DiceGestureGuideLayout"
    }
}
