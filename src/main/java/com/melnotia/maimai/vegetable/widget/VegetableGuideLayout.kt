/*
 * Shows an animated hand icon that walks through the on-screen positions of up to eight items of a
 * RecyclerView. startAnim waits for the list to lay out, records the points once, then starts
 * goAnim. goAnim moves the hand to the next point and pulses it there, and its end listener calls
 * goAnim again, so the loop runs until stopAnim sets isStop. Detaching the view from its window
 * also calls stopAnim.
 */
package com.melnotia.maimai.vegetable.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.log.Logger
import com.melnotia.maimai.common.util.ListUtils
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.utils.RtlUtil
import com.melnotia.maimai.utils.SimpleAnimatorListener
import com.melnotia.maimai.vegetable.R
import com.melnotia.maimai.vegetable.adapter.VegetableAdapter

/**
 * 指引引导动画手势控件
 */
class VegetableGuideLayout : FrameLayout {

    companion object {
        private const val TAG = "DiceGestureGuideLayout"
    }


    /**
     * A 40dp view added as a child in init; it is hidden whenever no loop runs, and the animators
     * move it through translationX/translationY.
     */
    private var handView: View? = null


    private var handAnimator: AnimatorSet? = null
    /**
     * Index into pointsArray of the next target; nextPoint wraps it back to 0 after the last
     * entry.
     */
    private var pointIndex: Int = 0

    /**
     * Filled only while it is empty, so later startAnim calls reuse the first layout's points.
     */
    private val pointsArray: MutableList<PointF> = mutableListOf()
    private var vegetableAdapter: VegetableAdapter? = null
    /**
     * Set by stopAnim and cleared by startAnim; the posted block and the end listener both read it
     * before looping.
     */
    private var isStop = false

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int
    ) : super(
        context, attrs, defStyleAttr
    ) {
        init(context)
    }

    private fun init(context: Context) {
        handView = View(context)
        val width = ResourceUtils.dpToPx(40f)
        val height = ResourceUtils.dpToPx(40f)
        val positionParams = FrameLayout.LayoutParams(width, height)
        addView(handView, positionParams)
        handView?.visibility = View.GONE
        handView?.setBackgroundResource(R.mipmap.ic_vegetable_hand)
    }


    /**
     * Returns the point at pointIndex and then advances the index; with three points and index 2
     * it returns the third point and sets the index to 0. An empty list gives (0,0) and leaves the
     * index unchanged.
     */
    private fun nextPoint(): PointF {
        if (ListUtils.isEmpty(pointsArray)) {
            return PointF(0f, 0f)
        }
        val point = pointsArray[pointIndex]
        if (pointIndex == pointsArray.size - 1) {
            pointIndex = 0
        } else {
            pointIndex++
        }
        return point
    }


    fun startAnim(recyclerView: RecyclerView?) {
        Logger.tag(TAG).info("startAnim")
        // A second call while the loop is running returns here, so the loop never runs twice.
        if (handAnimator?.isRunning == true) {
            Logger.tag(TAG).info("animator is running")
            return
        }
        recyclerView ?: return
        isStop = false
        // Posting lets the list finish layout first, so findViewByPosition can return its
        // children.
        recyclerView.post {
            vegetableAdapter = recyclerView.adapter?.let {
                (it as VegetableAdapter)

            }
            // 此处只计算一次 点
            if (pointsArray.size <= 0) {
                val layoutManager = recyclerView.layoutManager as VegetableLayoutManager? ?: return@post

                // Only positions 0 to 7 that are currently laid out add a point, so the list can
                // hold fewer than eight.
                for (index in 0..7) {
                    layoutManager.findViewByPosition(index)?.let { view ->
                        var X = view.x  + ResourceUtils.dpToPx(70f)
                        val Y = view.y + ResourceUtils.dpToPx(19.5f)

                        // In right-to-left layouts X is negated, and the list is then reversed so
                        // the hand walks the items in reverse order.
                        if(RtlUtil.isRtlLayout()){
                            X = -X
                        }

                        /// 偏移一下
                        val point = PointF(X, Y)
                        pointsArray.add(point)
                    }
                }
                if(RtlUtil.isRtlLayout()){
                    pointsArray.reverse()
                }
            }
            // A stop that came before this block ran keeps the loop from starting.
            if (isStop) return@post
            // 开始
            goAnim()
        }

    }

    private fun goAnim() {
        Logger.tag(TAG).info("goAnim")
        if (handView == null) {
            return
        }
        handView?.visibility = View.VISIBLE

        // 第一步移动到某个位置
        val move = PointF(handView?.translationX ?: 0f, handView?.translationY ?: 0f)
        val nextPoint = nextPoint()

        val firstSet = AnimatorSet()
        val firstXAnimator = ObjectAnimator.ofFloat(handView, "translationX", move.x, nextPoint.x)
        firstXAnimator.duration = 200 // 移动时间
        val firstYAnimator = ObjectAnimator.ofFloat(handView, "translationY", move.y, nextPoint.y)
        firstYAnimator.duration = 200 // 移动时间
        firstSet.playTogether(firstXAnimator, firstYAnimator)

        // 第二步停在当前位置并且有个放大缩小的动画
        val secondSet = AnimatorSet()
        // These animators keep the position fixed for the second step while the scale pulses twice
        // from 1 to 1.1 and back within the same 1000ms.
        val secondXAnimator = ObjectAnimator.ofFloat(handView, "translationX", nextPoint.x, nextPoint.x)
        secondXAnimator.duration = 1000 // 移动时间
        val secondYAnimator = ObjectAnimator.ofFloat(handView, "translationY", nextPoint.y, nextPoint.y)
        secondYAnimator.duration = 1000 // 移动时间
        val scaleXAnimator = ObjectAnimator.ofFloat(handView, "scaleX", 1f, 1.1f, 1f, 1.1f, 1f)// 在X轴方向进行缩放
        scaleXAnimator.duration = 1000 // 时间为1000毫秒
        val scaleYAnimator = ObjectAnimator.ofFloat(handView, "scaleY", 1f, 1.1f, 1f, 1.1f, 1f)// 在y轴方向进行缩放
        scaleYAnimator.duration = 1000
        secondSet.playTogether(secondXAnimator, secondYAnimator, scaleXAnimator, scaleYAnimator)

        // 释放当前动画
        handAnimator?.removeAllListeners()
        handAnimator?.cancel()
        handAnimator = null
        // 重新赋值
        handAnimator = AnimatorSet().apply {
            playSequentially(firstSet, secondSet)
        }
        handAnimator?.addListener(object : SimpleAnimatorListener() {
            // This callback restarts the loop. Because of the isStop check, a cancel made by
            // stopAnim ends the loop.
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                Logger.tag(TAG).info("onAnimationEnd")
                if (!isStop) {
                    Logger.tag(TAG).info("not stop")
                    goAnim()
                }
            }
        })
        handAnimator?.start()
    }

    fun stopAnim() {
        Logger.tag(TAG).info("stopAnim")
        // isStop is set before cancel, so the end callback that cancel may trigger does not start
        // another round.
        isStop = true
        handAnimator?.cancel()
        handAnimator?.removeAllListeners()
        handAnimator = null
        handView?.visibility = View.GONE
    }

    override fun onDetachedFromWindow() {
        stopAnim()
        super.onDetachedFromWindow()
    }
}
