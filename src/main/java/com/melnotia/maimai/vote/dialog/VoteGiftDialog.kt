/*
 * A dialog anchored to the bottom of the screen lists the user's normal gifts as swipeable pages
 * of grids and passes the tapped gift to a listener before closing. onCreate copies the gifts from
 * GiftManager into mGiftList. onActivityCreated then finds the views and hooks up page changes. It
 * next cuts the list into chunks of cColumn * cRow, which is 8, and builds one grid page per
 * chunk, storing each page's adapter in mAdapters. Finally it gives the pages to the pager and
 * binds a dot indicator to it.
 */
package com.melnotia.maimai.vote.dialog

import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dallevex.keke.chatui.adapter.EmotionPagerAdapter
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.common.util.CollectionUtils
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.module.gift.GiftManager
import com.melnotia.maimai.net.model.Gift
import com.melnotia.maimai.net.model.UserGift
import com.melnotia.maimai.ui.CustomIndicator
import com.melnotia.maimai.vote.R
import com.melnotia.maimai.vote.adapter.VoteGiftAdapter
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper

class VoteGiftDialog: BaseDialog() {

    /**
     * The click handler fires this only when the gift is non-null, even though the parameter type
     * allows null.
     */
    interface OnGiftClickListener {
        fun onGiftClick(gift: Gift?)
    }

    private var mViewPager: ViewPager? = null
    private var mMagicIndicator: MagicIndicator? = null
    private var mPagerAdapter: EmotionPagerAdapter? = null

    /**
     * show() sets this before the dialog appears; it is called at most once per tap, and the
     * dialog then dismisses itself.
     */
    var onGiftClickListener: OnGiftClickListener? = null

    private val mGiftList = mutableListOf<UserGift>()
    /**
     * Pages and adapters are added together, so index i here is the adapter of pager page i, which
     * onPageSelected relies on.
     */
    private val mAdapters = ArrayList<VoteGiftAdapter>()

    // 礼物行数
    private val cColumn = 2
    // 礼物列数
    private val cRow = 4

    override fun getLayoutId(): Int {
        return R.layout.dialog_vote_gift
    }

    override fun setupLayoutParams(params: WindowManager.LayoutParams?) {
        super.setupLayoutParams(params)
        params?.gravity = Gravity.BOTTOM
        params?.windowAnimations = R.style.DialogBottomShow
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clearing first keeps a repeated onCreate from adding the gifts twice.
        mGiftList.clear()
        val ugs = GiftManager.getNormalUserGifts()
        if (!CollectionUtils.isEmpty(ugs)) {
            mGiftList.addAll(ugs)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initView must run first, because initEmotion sets the adapter on mViewPager, and that
        // field stays null until findViewById has run.
        initView()
        initEmotion()
    }

    private fun initView() {
        mViewPager = findViewById(R.id.vp_vote_gift)
        mMagicIndicator = findViewById(R.id.mic_vote_gift)
        mViewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            var currentPosition = 0

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Rebinds the newly shown page; the catch absorbs an out-of-range index, such as when
            // no pages exist.
            override fun onPageSelected(position: Int) {
                currentPosition = position
                try {
                    mAdapters[position].notifyDataSetChanged()
                }catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    private fun initEmotion() {
        val emotionViews = ArrayList<RecyclerView>()
        // Each page holds 8 gifts, so 19 gifts become pages of 8, 8 and 3.
        var ugs = mutableListOf<UserGift>()
        for (ug in mGiftList) {
            ugs.add(ug)
            if (ugs.size == cColumn * cRow) {
                createEmotionGridView(ugs)?.let {
                    emotionViews.add(it)
                    // The chunk is replaced only when a grid was built; without a context every
                    // later gift stays in this chunk.
                    ugs = mutableListOf()
                }
            }
        }
        // Leftover gifts that do not fill a whole page become the last page.
        if (ugs.size > 0) {
            createEmotionGridView(ugs)?.let {
                emotionViews.add(it)
            }
        }
        // Nothing is attached when the fragment has no context.
        context?.let {
            mPagerAdapter = EmotionPagerAdapter(emotionViews)
            mViewPager?.adapter = mPagerAdapter
            val indicator= CustomIndicator(it)
            // There is one dot per page; an empty gift list gives zero dots.
            indicator.mItemCount = mPagerAdapter?.count ?: 0
            indicator.mSpacing = ResourceUtils.dp2px(it,15f)
            indicator.mNormalColor = Color.parseColor("#c2c2c2")
            indicator.mIndicatorColor = ResourceUtils.getColor(R.color.app_fg_status)
            indicator.mItemWidth = ResourceUtils.dp2px(it,6f)
            indicator.mHeight = ResourceUtils.dp2px(it,6f)
            indicator.mRadius = ResourceUtils.dp2px(it,3f)
            indicator.notifyDataSetChanged()
            mMagicIndicator?.navigator = indicator
            ViewPagerHelper.bind(mMagicIndicator, mViewPager)
        }
    }

    /**
     * Returns null when there is no context; otherwise the new adapter is also appended to
     * mAdapters.
     */
    private fun createEmotionGridView(ugs: List<UserGift>): RecyclerView? {
        context?.let { ctx->
            val recyclerView = RecyclerView(ctx)
            recyclerView.layoutManager = GridLayoutManager(ctx, cRow)
            recyclerView.addItemDecoration(object :RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    val pos = parent.getChildAdapterPosition(view)
                    // With a span of cRow = 4, positions 0 to 3 form the first row and get a 10dp
                    // bottom gap that separates the two rows.
                    if(pos/cRow == 0) {
                        outRect.bottom = ResourceUtils.dp2px(ctx,10f)
                    }
                }
            })
            val adapter=VoteGiftAdapter()
            adapter.bindToRecyclerView(recyclerView)
            // The adapter gets its own copy of the chunk.
            adapter.setNewInstance(ugs.toMutableList())
            adapter.setOnItemClickListener { a, v, p ->
                val ug = a.getItem(p) as UserGift?
                if (ug!=null && ug.gift != null) {
                    // Entries with no gift are ignored and leave the dialog open.
                    onGiftClickListener?.onGiftClick(ug.gift)
                    // The state-loss variant avoids an exception if the host state has already
                    // been saved.
                    dismissAllowingStateLoss()
                }
            }
            mAdapters.add(adapter)
            return recyclerView
        }
        return null
    }

    /**
     * Tapping outside the sheet closes it.
     */
    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    override fun getWidth(): Int {
        return WindowManager.LayoutParams.MATCH_PARENT
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        private const val TAG = "VoteGiftDialog"

        /**
         * Returns without doing anything if a visible dialog with this tag already exists;
         * otherwise it always creates and shows a new one, even when a hidden instance is present.
         */
        fun show(manager: FragmentManager?, onGiftClickListener: OnGiftClickListener) {
            val f = manager?.findFragmentByTag(TAG)
            if (f is VoteGiftDialog) {
                if (f.isVisible) {
                    return
                }
            }
            val d = VoteGiftDialog()
            d.onGiftClickListener = onGiftClickListener
            d.showAllowingStateLoss(manager, TAG)
        }
    }
}
