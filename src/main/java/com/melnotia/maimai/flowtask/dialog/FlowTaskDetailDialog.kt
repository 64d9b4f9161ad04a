/*
 * Shows task details for the current room in a bottom-anchored dialog that is as tall as the
 * screen minus the status bar. Once the activity is created, it sets a listener that dismisses the
 * dialog on touches outside the background view, then starts the detail request. Views are looked
 * up (initView) and filled (initData) only after a non-null payload arrives, and initData relies
 * on initView having run first. Pages in the pager are 0-based, while the top image and the
 * highlighted indicator take 1-based positions. Each page change updates both of them.
 */
package com.melnotia.maimai.flowtask.dialog

import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseFragmentAdapter
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.flowtask.R
import com.melnotia.maimai.flowtask.api.FlowTaskRequests
import com.melnotia.maimai.flowtask.bean.FlowTaskDetailData
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.ui.ScreenUtils
import com.melnotia.maimai.ui.StatusBarUtils
import com.melnotia.maimai.utils.ToastUtils
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils
import java.util.ArrayList

class FlowTaskDetailDialog : BaseDialog() {

    companion object {

        /**
         * Returns early when a dialog under this tag is already visible. Otherwise it creates a
         * new instance, and a null manager is passed straight on to showAllowingStateLoss.
         */
        fun show(supportFragmentManager: FragmentManager?) {
            val dialog = supportFragmentManager?.findFragmentByTag(TAG)
            if (dialog is FlowTaskDetailDialog && dialog.isVisible) {
                return
            }
            FlowTaskDetailDialog().showAllowingStateLoss(supportFragmentManager, TAG)
        }

        private const val TAG = "FlowTaskDetailDialog"

    }

    override fun getLayoutId(): Int = R.layout.dialog_flowtask_detail

    override fun setupLayoutParams(lp: WindowManager.LayoutParams?) {
        super.setupLayoutParams(lp)
        // A dim amount of zero leaves the content behind the dialog undimmed.
        lp?.dimAmount = 0f
        lp?.gravity = Gravity.BOTTOM
        lp?.windowAnimations = R.style.DialogBottomShow
    }

    private var bgView: View? = null

    override fun getHeight(): Int {
        // For example, a 2340 px screen with an 80 px status bar gives a height of 2260 px.
        return ScreenUtils.getScreenHeight(context) - StatusBarUtils.getStatusBarHeight(context)
    }

    private var topImageView: ImageView? = null
    private var lightLayout: ViewGroup? = null
    private var diamondLayout: ViewGroup? = null
    private var bottomTv: TextView? = null
    private var viewPager: ViewPager? = null
    private var flowTaskDetailData: FlowTaskDetailData? = null
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        bgView = findViewById(R.id.view_flowtask_detail_bg)
        // Dismiss when a touch starts outside the background view
        view?.setOnTouchListener { _, event ->
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                val outRect: Rect = Rect()
                // The rect is shifted into screen coordinates to match rawX/rawY. If bgView is
                // null the rect stays empty, so every ACTION_DOWN dismisses.
                bgView?.getGlobalVisibleRect(outRect)
                val rootLocation = IntArray(2)
                bgView?.rootView?.getLocationOnScreen(rootLocation)
                outRect.offset(rootLocation[0], rootLocation[1])
                if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                    dismissAllowingStateLoss()
                    return@setOnTouchListener true
                }
            }


            false
        }

        // The request is keyed by the current room id. The subscription is handed to addObserver,
        // so its lifetime is tied to the dialog's observer handling.
        addObserver(FlowTaskRequests.fetchDetail(RoomManagerUtils.getRoomId())
                .subscribeWith(object : HttpResponseObserver<HttpResponse<FlowTaskDetailData>>() {
                    override fun onSuccess(response: HttpResponse<FlowTaskDetailData>?) {
                        flowTaskDetailData = response?.data
                        // A null payload returns before initView, so the view fields stay null and
                        // no pages are shown.
                        if (flowTaskDetailData == null) return
                        initView()
                        initData()
                    }

                    override fun onFailure(t: BaseException?) {
                        // A toast is shown only when the exception does not show the server
                        // message itself. A null exception is ignored.
                        if (t != null) {
                            if (!t.showServerMsg()) {
                                ToastUtils.showToast(t.message)
                            }
                        }
                    }
                }))
    }


    private fun initView() {
        topImageView = findViewById(R.id.iv_flowtask_top)
        lightLayout = findViewById(R.id.layout_flowtask_light)
        diamondLayout = findViewById(R.id.layout_flowtask_diamond)
        bottomTv = findViewById(R.id.tv_flowtask_detail_bottom)
        viewPager = findViewById(R.id.vp_flowtask_detail)
    }

    private fun initData() {
        bottomTv?.text = flowTaskDetailData?.desc
        val list = ArrayList<Fragment>()
        val stringList = ArrayList<String>()
        // Each entry in the detail list becomes one page, in list order. A null list yields an
        // adapter with no pages. The titles list is always empty.
        flowTaskDetailData?.taskDetailList?.forEach {
            list.add(FlowTaskItemDetailFragment.newInstance(it))
        }
        val baseFragmentAdapter = BaseFragmentAdapter(childFragmentManager, list, stringList)
        viewPager?.adapter = baseFragmentAdapter
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // The page index is 0-based, so it is shifted to the 1-based position that
                // setTopView and setLight expect.
                setTopView(position + 1)
                setLight(position + 1)
            }

        })
        // currentPos is 1-based and defaults to 1. For example, currentPos 2 selects pager item 1,
        // the second top image and the second light.
        val currentPos = flowTaskDetailData?.currentPos ?: 1
        viewPager?.currentItem = currentPos - 1
        setTopView(currentPos)
        setLight(currentPos)

        // Each image in the diamond layout jumps to the page with its index
        val childCount = diamondLayout?.childCount!!
        // Only ImageView children advance the index. For example, children [image, text, image]
        // get the tags 0 and 1, so non-image views do not shift the page numbering.
        var index = 0
        for (i in 0..childCount) {
            val childAt = diamondLayout?.getChildAt(i)
            if (childAt !is ImageView) {
                continue
            }
            childAt.setTag(index++)
            childAt.setOnClickListener {
                // The tag holds the 0-based page index assigned in the loop above.
                val index = it.tag as Int
                viewPager?.currentItem = index
            }
        }
    }

    /**
     * Positions 1, 2 and 3 each choose a top image. Any other value leaves the current image
     * unchanged.
     */
    private fun setTopView(position: Int) {
        when (position) {
            1 -> {
                topImageView?.setImageResource(R.mipmap.ic_flowtask_detail_top1)
            }
            2 -> {
                topImageView?.setImageResource(R.mipmap.ic_flowtask_detail_top2)

            }
            3 -> {
                topImageView?.setImageResource(R.mipmap.ic_flowtask_detail_top3)
            }
        }
    }

    /**
     * The child at position − 1 gets the selected light background, and every other child has its
     * background cleared. For example, position 3 highlights child index 2.
     */
    private fun setLight(position: Int) {
        val childCount = lightLayout?.childCount!!
        for (i in 0..childCount) {
            val childAt = lightLayout?.getChildAt(i)
            if (i == position - 1) {
                childAt?.setBackgroundResource(R.mipmap.ic_flowtask_detail_light_select)
            } else {
                childAt?.background = null
            }
        }
    }

    override fun getWidth(): Int {
        // The width spans the full window, which together with bottom gravity and the computed
        // height makes the dialog a full-width bottom sheet.
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun isTransparent(): Boolean = true
}
