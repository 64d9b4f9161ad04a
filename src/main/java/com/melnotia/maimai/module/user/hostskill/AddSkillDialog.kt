/*
 * A full-width bottom dialog where a host types a skill name, picks one gift from a paged grid and
 * submits both to the server. onCreate copies the normal user gifts and preselects the first one.
 * onActivityCreated then builds the pager pages from that list and wires the recommend and add
 * buttons. The chosen gift id lives in selectGiftId and is shared by every page adapter held in
 * mAdapters, so a tap on any page pushes the new id to all of them. Recommended names are fetched
 * once, cached, and picking one fills the name field.
 */
package com.melnotia.maimai.module.user.hostskill

import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.dallevex.keke.R
import com.dallevex.keke.chatui.adapter.EmotionPagerAdapter
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.common.util.ListUtils
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.module.gift.GiftManager
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.UserGift
import com.melnotia.maimai.ui.CustomIndicator
import com.melnotia.maimai.ui.widget.CommEditText
import com.melnotia.maimai.ui.widget.powerful.PowerTextView
import com.melnotia.maimai.utils.ToastUtils
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper

/**
 *
 * @Description:添加主播技能对话框
 */
class AddSkillDialog : BaseDialog() {
    private var mViewPager: ViewPager? = null
    private var mMagicIndicator: MagicIndicator? = null
    private var mPagerAdapter: EmotionPagerAdapter? = null
    /**
     * Stays null or empty until a fetch returns data; a null or empty response leaves it empty, so
     * the next tap on the recommend button fetches again.
     */
    private var recommendNameList: List<String>? = null
    /**
     * 0 means no gift is chosen, and postAddSkill refuses any value <= 0.
     */
    private var selectGiftId: Long = 0
    private var mGiftList: MutableList<UserGift> = ArrayList()
    /**
     * Holds one adapter per pager page, appended in page order, so an index here matches a
     * ViewPager position.
     */
    private val mAdapters = ArrayList<AddSkillGiftAdapter>()
    /**
     * cColumn * cRow = 8 gifts per page; cRow also serves as the grid span count and as the row
     * width in the item decoration.
     */
    private val cColumn = 2
    private val cRow = 4

    override fun setupLayoutParams(lp: WindowManager.LayoutParams?) {
        super.setupLayoutParams(lp)
        // Bottom gravity, the DialogBottomShow animation and the MATCH_PARENT width from getWidth
        // together make the dialog a full-width sheet at the bottom of the screen.
        lp?.gravity = Gravity.BOTTOM
        lp?.windowAnimations = R.style.DialogBottomShow
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_skill_gift
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On an empty gift set the early return leaves this list empty and selectGiftId at 0, so
        // initGifts builds no pages and adding is refused.
        mGiftList.clear()
        val showGiftList = GiftManager.getNormalUserGifts()
        if (ListUtils.isEmpty(showGiftList)) {
            return
        }
        val firstGift = ListUtils.getItem(showGiftList, 0)
        // Preselects the first gift's gid; a missing item or gift falls back to 0.
        selectGiftId = firstGift?.gift?.gid ?: 0
        mGiftList.addAll(showGiftList)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initView must run before initGifts, because initGifts sets the adapter on mViewPager and
        // binds the indicator to it.
        initView()
        initGifts()
        view?.findViewById<LinearLayout>(R.id.btn_recommend)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Names are fetched only while the cache is empty; after that the cached list is
                // shown without a request.
                if (ListUtils.isEmpty(recommendNameList)) {
                    addObserver(MaiMaiAgent.getSystemSkill().subscribeWith(object : HttpResponseObserver<HttpResponse<List<String>?>?>() {
                        override fun onSuccess(response: HttpResponse<List<String>?>?) {
                            super.onSuccess(response)
                            recommendNameList = response?.data
                            // The popup is anchored to the tapped button v once the names arrive.
                            showRecommendSkillList(v)
                        }

                        override fun onFailure(e: BaseException?) {
                            super.onFailure(e)
                            e?.showServerMsg()
                        }
                    }))
                } else {
                    showRecommendSkillList(v)
                }
            }
        })
        view?.findViewById<PowerTextView>(R.id.btn_add)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                postAddSkill()
            }
        })
    }

    override fun getWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    private fun postAddSkill() {
        // The name is read from the field at tap time, and blank text stops the request before the
        // gift check.
        if (TextUtils.isEmpty(view?.findViewById<CommEditText>(R.id.et_skill_name)?.text)) {
            ToastUtils.showToast(R.string.input_your_talent)
            return
        }
        if (selectGiftId <= 0) {
            ToastUtils.showToast(R.string.choose_gift_for_talent)
            return
        }

        // The progress shown here is dismissed in the observer's onFinish.
        showProgress()
        addObserver(MaiMaiAgent.addHostSkill(selectGiftId, view?.findViewById<CommEditText>(R.id.et_skill_name)?.text?.toString()).subscribeWith(object : HttpResponseObserver<HttpResponse<Any?>>() {

            override fun onSuccess(response: HttpResponse<Any?>) {
                super.onSuccess(response)
                ToastUtils.showToast(R.string.succeed)
                // Only the name is cleared on success; selectGiftId is kept, so another skill can
                // be added with the same gift.
                this@AddSkillDialog.view?.findViewById<CommEditText>(R.id.et_skill_name)?.setText("")
            }

            override fun onFailure(e: BaseException?) {
                super.onFailure(e)
                ToastUtils.showToast(e?.message)
            }

            override fun onFinish() {
                super.onFinish()
                dismissProgress()
            }

        }))
    }

    /**
     * 展示推荐技能列表
     */
    private fun showRecommendSkillList(view: View) {
        // position indexes recommendNameList, the same list handed to the popup, so the tapped
        // name is copied into the field.
        val skillRecommendPop = SkillRecommendPop(context, recommendNameList, OnItemClickListener { _, _, position ->
            this@AddSkillDialog.view?.findViewById<CommEditText>(R.id.et_skill_name)?.setText(ListUtils.getItem(recommendNameList, position))
        })
        skillRecommendPop.showDropDown(view)
    }

    private fun initView() {
        mViewPager = findViewById(R.id.vp_skill_gift)
        mMagicIndicator = findViewById(R.id.mic_skill_gift)
        mViewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            var currentPosition = 0 //当前的position
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                currentPosition = position
                try {
                    // This index is valid because pages and adapters are created together and in
                    // the same order.
                    mAdapters[position].notifyDataSetChanged()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    private fun initGifts() {
        val recyclerViews: MutableList<RecyclerView> = ArrayList()
        var pageGift = mutableListOf<UserGift>()

        // Splits the gifts into pages of 8. For example, 19 gifts give two full pages in the loop,
        // and the leftover 3 become a third page after it.
        for (i in mGiftList.indices) {
            val gift = mGiftList[i]
            pageGift.add(gift)
            if (pageGift.size == cColumn * cRow) {
                val recyclerView = createEmotionGridView(pageGift)
                if (recyclerView != null) {
                    recyclerViews.add(recyclerView)
                    pageGift = ArrayList()
                }
            }
        }
        if (pageGift.size > 0) {
            val recyclerView = createEmotionGridView(pageGift)
            if (recyclerView != null) {
                recyclerViews.add(recyclerView)
            }
        }
        // Without a context no pager adapter or indicator is set, and the pager stays empty.
        val context = context ?: return
        mPagerAdapter = EmotionPagerAdapter(recyclerViews)
        mViewPager?.adapter = mPagerAdapter
        val indicator = CustomIndicator(context)
        // The number of indicator dots equals the page count, for example 3 for 19 gifts.
        indicator.mItemCount = mPagerAdapter?.count ?: 0
        indicator.mSpacing = ResourceUtils.dp2px(context, 15f)
        indicator.mNormalColor = Color.parseColor("#E6E8ED")
        indicator.mIndicatorColor = Color.parseColor("#FF5F7B")
        indicator.mItemWidth = ResourceUtils.dp2px(context, 6f)
        indicator.mHeight = ResourceUtils.dp2px(context, 6f)
        indicator.mRadius = ResourceUtils.dp2px(context, 3f)
        indicator.notifyDataSetChanged()
        mMagicIndicator?.navigator = indicator
        ViewPagerHelper.bind(mMagicIndicator, mViewPager)
    }

    private fun createEmotionGridView(gifts: List<UserGift>): RecyclerView? {
        val context = context ?: return null
        val recyclerView = RecyclerView(context)
        // The span count is cRow = 4, so a full page of 8 shows two rows of four.
        recyclerView.layoutManager = GridLayoutManager(context, cRow)
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // This is the position within this page's adapter, from 0 to 7.
                val action = parent.getChildAdapterPosition(view)
                // Only the first row gets a bottom gap
                if (action / cRow == 0) {
                    outRect.bottom = ResourceUtils.dp2px(context, 10f)
                }
            }
        })
        val adapter = AddSkillGiftAdapter()
        // The current id is set before the data, so the selected gift is already highlighted when
        // the page first draws.
        adapter.setSelectGiftId(selectGiftId)
        adapter.bindToRecyclerView(recyclerView)
        adapter.setNewInstance(gifts.toMutableList())
        adapter.setOnItemClickListener(OnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            if (item == null || item.gift == null) {
                return@OnItemClickListener
            }
            val gift = item.gift
            // The shared id is updated first, then every page is redrawn, so a selection shown on
            // another page is replaced as well.
            selectGiftId = gift.gid
            notifyAllAdapter()
        })
        mAdapters.add(adapter)
        return recyclerView
    }

    /**
     * Pushes selectGiftId into each page adapter and redraws it, keeping every page in line with
     * the same selection.
     */
    private fun notifyAllAdapter() {
        for (i in mAdapters.indices) {
            val adapter: AddSkillGiftAdapter = mAdapters[i]
            adapter.setSelectGiftId(selectGiftId)
            adapter.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "AddSkillDialog"

        fun show(supportFragmentManager: FragmentManager?): BaseDialog? {
            val fragment = supportFragmentManager?.findFragmentByTag(TAG)
            // If an AddSkillDialog under TAG is already visible, null is returned and no second
            // dialog is stacked on top of it.
            if (fragment != null && fragment is AddSkillDialog && fragment.isVisible) {
                return null
            }
            val dialog = AddSkillDialog()
            // The dialog is shown with showAllowingStateLoss under TAG, which is the tag the
            // visibility check above looks up.
            dialog.showAllowingStateLoss(supportFragmentManager, TAG)
            return dialog
        }
    }
}
