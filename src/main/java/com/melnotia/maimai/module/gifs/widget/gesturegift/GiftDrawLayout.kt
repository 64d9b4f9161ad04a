package com.melnotia.maimai.module.gifs.widget.gesturegift

import android.content.Context
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.RequestListener
import com.dallevex.keke.R
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.net.model.Gift
import com.melnotia.maimai.ui.glide.svga.GlideSvgaDrawable
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.widget.IconTextLayout
import com.melnotia.maimai.utils.ViewAnimationUtils

/**
 * Panel for drawing a gift pattern by gesture; it mirrors the stroke count of the inner draw
 * layout into the buttons, guide, count and total cost, and forwards status events to
 * onStatusListener.
 */
class GiftDrawLayout : FrameLayout {
    private val logTag = "GiftDrawLayout"
    var onStatusListener: GestureGiftDrawLayout.OnStatusListener? = null
    private var gestureGiftDrawLayout: GestureGiftDrawLayout? = null
    private var selectGift: Gift? = null
    private var guideSvga: ImageView? = null
    private var guideTv: View? = null
    private var noticeView: View? = null
    private var numsLayout: View? = null
    private var numsTv: TextView? = null
    private var iconLayout: IconTextLayout? = null
    private var drawDeleteView: View? = null
    private var drawLastView: ImageView? = null
    private var selectNumber: Int = 0

    constructor(context: Context) : super(context) {
        inflateView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflateView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflateView(context)
    }

    private fun inflateView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.fragment_seat_gift_draw, this)
        bindViews()
    }

    fun setGift(gift: Gift?) {
        // Strokes are cleared only when the gift id changes, so reselecting the same gift keeps
        // the drawing; null to null counts as unchanged.
        if (selectGift?.gid != gift?.gid) {
            gestureGiftDrawLayout?.clearDraw()
        }
        selectGift = gift
        GlideUtils.loadDrawable(context, selectGift?.gUrl, object : RequestListener<Drawable> {
            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                // Only the inner layout's drawable is set here; the returned false lets the
                // request complete normally.
                gestureGiftDrawLayout?.setGiftDrawable(resource)
                return false
            }

            override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                return false
            }

        })
    }

    fun open() {
        visibility = View.VISIBLE
        // Reset so the guide animation is not consumed on open; drawing updates this through
        // onFinishTimesChanged.
        selectNumber = 0
        GlideUtils.loadSvga(context, guideSvga, "svga/gift_draw_guide.svga", object : RequestListener<GlideSvgaDrawable> {
            override fun onResourceReady(resource: GlideSvgaDrawable?, model: Any?, target: Target<GlideSvgaDrawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                // Once something has been drawn, keep the guide animation stopped and consume the result
                if (selectNumber > 0) {
                    ViewAnimationUtils.stopDrawableAnimation(guideSvga)
                    return true
                }
                return false
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<GlideSvgaDrawable>?, isFirstResource: Boolean): Boolean {
                return false
            }
        })
        guideTv?.visibility = View.VISIBLE
    }

    fun close() {
        gestureGiftDrawLayout?.clearDraw()
        visibility = View.GONE
        ViewAnimationUtils.stopDrawableAnimation(guideSvga)
        guideTv?.visibility = View.GONE
    }

    fun getDrawPoints(): List<PointF>? {
        return gestureGiftDrawLayout?.points
    }

    fun getDrawPanelRatio(): Float {
        // Height over width of the draw area, e.g. 600 by 400 gives 1.5; 1 when the inner layout
        // is absent.
        return gestureGiftDrawLayout?.let { it.measuredHeight.toFloat() / it.measuredWidth } ?: 1f
    }

    private fun bindViews() {
        gestureGiftDrawLayout = this.findViewById(R.id.gesture_layout_draw_gift)
        guideSvga = findViewById(R.id.svga_gift_draw_guide)
        guideTv = this.findViewById(R.id.tv_draw_on_screen_tips)
        noticeView = this.findViewById(R.id.itl_gift_draw_notice)
        numsLayout = this.findViewById(R.id.ll_gift_draw_shownums)
        numsTv = this.findViewById(R.id.tv_gift_draw_nums)
        iconLayout = this.findViewById(R.id.itl_gift_draw_allcoin)
        drawDeleteView = this.findViewById(R.id.btn_draw_gift_delete)
        drawDeleteView?.setOnClickListener {
            gestureGiftDrawLayout?.clearDraw()
        }
        drawLastView = this.findViewById(R.id.btn_draw_gift_last)
        drawLastView?.setOnClickListener {
            // With nothing drawn this button closes the panel, otherwise it undoes one stroke; its
            // icon is swapped to match in onFinishTimesChanged.
            if (selectNumber <= 0) {
                onStatusListener?.onCloseClick()
            } else {
                gestureGiftDrawLayout?.undoLast()
            }
        }
        gestureGiftDrawLayout?.setOnStatusListener(object : GestureGiftDrawLayout.OnStatusListener {
            override fun onFinishTimesChanged(finishTimes: Int) {
                // Returns before selectNumber is stored, so without these buttons the count stays
                // stale.
                if (drawLastView == null || drawDeleteView == null) return
                selectNumber = finishTimes
                if (finishTimes <= 0) {
                    drawLastView?.setImageResource(R.drawable.ic_gift_draw_close)
                    drawDeleteView?.visibility = View.GONE
                    noticeView?.visibility = View.VISIBLE
                    numsLayout?.visibility = View.GONE
                    ViewAnimationUtils.startDrawableAnimation(guideSvga)
                    guideTv?.visibility = View.VISIBLE
                } else {
                    drawLastView?.setImageResource(R.drawable.ic_gift_draw_last)
                    drawDeleteView?.visibility = View.VISIBLE
                    noticeView?.visibility = View.GONE
                    numsLayout?.visibility = View.VISIBLE
                    numsTv?.text = ResourceUtils.getString(R.string.draw_with_x, finishTimes.toString())
                    // Total cost is unit price times strokes, e.g. 10 and 3 give "30"; a null gift
                    // counts as 0.
                    iconLayout?.setText(((selectGift?.money
                            ?: 0) * finishTimes).toString())
                    ViewAnimationUtils.stopDrawableAnimation(guideSvga)
                    guideTv?.visibility = View.GONE
                }
                // Forwarded after the local views are updated.
                onStatusListener?.onFinishTimesChanged(finishTimes)
            }

            override fun onCloseClick() {

            }

            override fun onStatusChanged() {
                onStatusListener?.onStatusChanged()
            }
        })
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Leaving the window runs close, clearing strokes and stopping the guide animation.
        close()
    }
}
