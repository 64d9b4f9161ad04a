/*
 * Shows a hand icon that moves across the visible rows of a RecyclerView and pulses on each one as
 * a tap hint. startAnim posts work to the list and captures one target point per visible row on
 * the first call. goAnim then plays a 200 ms slide to the next point followed by a 1000 ms pulse,
 * and its end listener calls goAnim again until isStop is set. stopAnim sets that flag, cancels
 * and drops the animator and hides the hand, and detaching from the window calls it. pointsArray
 * and pointIndex survive a stop, so a restart resumes at the next point with the coordinates
 * captured first.
 */
package com.melnotia.maimai.luckynumber.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.log.Logger
import com.melnotia.maimai.common.util.ListUtils
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.luckynumber.R
import com.melnotia.maimai.utils.RtlUtil
import com.melnotia.maimai.utils.SimpleAnimatorListener

class GuideLayout : FrameLayout {

    companion object {
        private const val TAG = "GuideLayout"
    }

    /**
     * The only child added here, placed solely through translationX and translationY.
     */
    private var handView: View? = null
    private var handAnimator: AnimatorSet? = null
    /**
     * Index of the next target in pointsArray, wrapping to 0 after the last.
     */
    private var pointIndex = 0
    /**
     * Read by the end listener in goAnim, set by stopAnim and cleared by startAnim just before
     * goAnim.
     */
    private var isStop = false

    private val pointsArray = mutableListOf<PointF>()

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(
        context: Context, attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    /**
     * The hand is a 40dp square and stays hidden until goAnim shows it.
     */
    private fun init(context: Context) {
        handView = View(context)
        val params = FrameLayout.LayoutParams(
            ResourceUtils.dpToPx(40f),
            ResourceUtils.dpToPx(40f)
        )
        addView(handView, params)
        handView?.visibility = View.GONE
        handView?.setBackgroundResource(R.mipmap.ic_luckynumber_hand)
    }

    /**
     * Returns the point at pointIndex and then advances it cyclically, so three points are visited
     * 0, 1, 2, 0 and so on; an empty list yields the origin and leaves the index alone.
     */
    private fun nextPoint(): PointF {
        if (ListUtils.isEmpty(pointsArray)) {
            return PointF(0f, 0f)
        }
        val point = pointsArray.get(pointIndex);

        if (pointIndex == pointsArray.size - 1) {
            pointIndex = 0
        } else {
            pointIndex += 1
        }

        return point;
    }

    fun startAnim(recyclerView: RecyclerView?) {
        Logger.tag(TAG).info("startAnim")

        if (handAnimator != null && handAnimator!!.isRunning) {
            Logger.tag(TAG).info("animator is running")
            return
        }

        // Posting defers the work until the list's pending layout has run, so the visible
        // positions and child coordinates are current.
        recyclerView?.post {
            // Collect the hand positions once from the currently visible items
            if (pointsArray.isEmpty()) {
                val layoutManager =
                    recyclerView?.layoutManager as LinearLayoutManager? ?: return@post
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                val endVisibleItemPosition: Int = layoutManager.findLastVisibleItemPosition()
                for (i in firstVisibleItemPosition..endVisibleItemPosition) {
                    val childView = layoutManager.findViewByPosition(i);
                    if (childView != null) {
                        // Offsets place the hand inside each row: a child at (0, 120) with density
                        // 2 gives the point (80, 158).
                        val x = childView.getX() + ResourceUtils.dpToPx(40f)
                        val y = childView.getY() + ResourceUtils.dpToPx(19f)
                        // Under RTL the x value is stored negated.
                        pointsArray.add(PointF(if (RtlUtil.isRtlLayout()) -x else x, y))
                    }
                }

                // Reversing the list under RTL also reverses the order in which rows are visited.
                if (RtlUtil.isRtlLayout()) {
                    pointsArray.reverse()
                }
            }

            isStop = false
            goAnim()
        }
    }


    private fun goAnim() {
        Logger.tag(TAG).info("goAnim")

        handView?.let {
            it.visibility = View.VISIBLE
            // The slide starts from the hand's current translation, so after a restart it moves
            // from wherever it stopped.
            val currentPoint = PointF(it.translationX, it.translationY)
            val nextPoint = nextPoint()

            /**
             * 移动到新的位置
             */
            val moveAnimator = AnimatorSet().apply {
                val animatorX = ObjectAnimator.ofFloat(it, "translationX", currentPoint.x, nextPoint.x)
                    .setDuration(200)
                val animatorY = ObjectAnimator.ofFloat(it, "translationY", currentPoint.y, nextPoint.y)
                    .setDuration(200)
                playTogether(animatorX, animatorY)
            }

            /**
             * 播放点击动画
             */
            val clickAnimator = AnimatorSet().apply {
                // With equal start and end values, the hand stays in place for the full 1000 ms
                // while the scale animators pulse it to 1.1 twice.
                val animatorX = ObjectAnimator.ofFloat(it, "translationX", nextPoint.x, nextPoint.x)
                    .setDuration(1000)
                val animatorY = ObjectAnimator.ofFloat(it, "translationY", nextPoint.y, nextPoint.y)
                    .setDuration(1000)
                val animatorScaleX = ObjectAnimator.ofFloat(it, "scaleX", 1f, 1.1f, 1f, 1.1f, 1f)
                    .setDuration(1000)
                val animatorScaleY = ObjectAnimator.ofFloat(it, "scaleY", 1f, 1.1f, 1f, 1.1f, 1f)
                    .setDuration(1000)
                playTogether(animatorX, animatorY, animatorScaleX, animatorScaleY)
            }

            // Listeners are removed before cancel, so the old set's end callback cannot start
            // another cycle.
            if (handAnimator != null) {
                handAnimator!!.removeAllListeners()
                handAnimator!!.cancel()
            }
            handAnimator = null

            handAnimator = AnimatorSet().apply {
                playSequentially(moveAnimator, clickAnimator)
            }
            handAnimator?.addListener(object : SimpleAnimatorListener() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    Logger.tag(TAG).info("onAnimationEnd")
                    // Each completed cycle starts the next one, stepping through the points until
                    // stopAnim sets isStop.
                    if (!isStop) {
                        Logger.tag(TAG).info("not stop")
                        goAnim()
                    }
                }
            })

            handAnimator?.start()
        }
    }

    fun stopAnim() {
        Logger.tag(TAG).info("stopAnim")
        isStop = true
        // isStop is already true, so the end callback fired by cancel does not restart the loop.
        handAnimator?.cancel()
        handAnimator?.removeAllListeners()
        handAnimator = null

        handView?.visibility = View.GONE
    }

    override fun onDetachedFromWindow() {
        // Stopping first keeps the loop from running on a detached view.
        stopAnim()
        super.onDetachedFromWindow()
    }

}
