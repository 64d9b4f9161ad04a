/*
 * Shows a centered dialog that loads every lucky-dip gift entry from the server, keeps only the
 * entries whose reward id equals the id given to show(), and pages them in a ViewPager of
 * LuckyGiftFragment instances. show() stores the id in the arguments and onCreate reads it back.
 * onActivityCreated then sizes the window, finds the views, puts the state view into loading (3)
 * and starts the request. When the request ends, the state view switches to empty (1) or content
 * (0), and the pager adapter is attached only in the content case.
 */
package com.melnotia.maimai.module.gifs.lucky

import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.dallevex.keke.R
import com.melnotia.maimai.base.BaseDialogFragment
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.room.LuckyGiftData
import com.melnotia.maimai.net.model.room.LuckyGiftDetail
import com.melnotia.maimai.ui.widget.FrameAnimationView
import com.melnotia.maimai.ui.widget.MultiStateView
import com.melnotia.maimai.utils.ToastUtils

import net.lucode.hackware.magicindicator.MagicIndicator

/**
 * 幸运礼物
 *
 */
class LuckyGiftDialog : BaseDialogFragment() {

    /**
     * These views are found in initView and stay null before that, so every use goes through a
     * safe call.
     */
    private var viewPager: ViewPager? = null
    private var magicIndicator: MagicIndicator? = null
    private var multiStateView: MultiStateView? = null

    private var luckyGiftId: Long = 0
    /**
     * This field is replaced by the response list and filtered in place, and the pager adapter
     * reads its size and items straight from it.
     */
    private var luckyGifts = mutableListOf<LuckyGiftDetail>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bundle = arguments

        // Without the key the id stays 0, so only entries whose rewardId is 0 would pass the
        // filter.
        if (bundle != null && bundle.containsKey(KEY_GIFTID)) {
            luckyGiftId = bundle.getLong(KEY_GIFTID)
        }
    }

    companion object {
        private const val KEY_GIFTID = "KeyLuckyGiftId"
        private const val TAG = "LuckyGiftDialog"

        /**
         * Nothing is shown and null is returned when a fragment with this tag is already visible.
         * A null manager makes the check null, so a dialog is still created.
         */
        fun show(manager: FragmentManager?, luckyGiftId: Long): LuckyGiftDialog? {
            val isVisible = manager?.findFragmentByTag(TAG)?.isVisible
            if (isVisible != null && isVisible) {
                return null
            }

            val dialog = LuckyGiftDialog()
            val bundle = Bundle()
            bundle.putLong(KEY_GIFTID, luckyGiftId)
            dialog.arguments = bundle
            dialog.showAllowingStateLoss(manager, TAG)
            return dialog
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_luckygift, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Passing false sets the 320 dp height first, and the response handler may enlarge the
        // window later.
        initWindow(false)
        initView()

        initData()
    }

    // 初始化窗口
    private fun initWindow(showHalf: Boolean) {
        val window = dialog?.window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        // A fully transparent background leaves only the inflated layout visible, with the screen
        // behind dimmed to half.
        window?.setBackgroundDrawable(ColorDrawable(0x00000000))
        val layoutParams: WindowManager.LayoutParams? = window?.attributes
        layoutParams?.dimAmount = 0.5f
        layoutParams?.gravity = Gravity.CENTER
        layoutParams?.width = ResourceUtils.dpToPx(context, 345f)
        // The width is always 345 dp, and the height is 350 dp when showHalf is true or 320 dp
        // otherwise.
        val dpY = if (showHalf) 350f else 320f
        layoutParams?.height = ResourceUtils.dpToPx(context, dpY)
        window?.attributes = layoutParams
    }

    private fun initView() {
        viewPager = findViewById(R.id.luckygift_viewpager)
        magicIndicator = findViewById(R.id.mi_luckygift)
        multiStateView = findViewById(R.id.msv_luckygift)
        // The listener starts the frame animation inside the loading layout only while state 3 is
        // shown, and stops it for any other state.
        multiStateView?.setStateListener(object : MultiStateView.StateListener {
            override fun onStateChanged(viewState: Int) {
                // 状态 3 为加载中
                val loadingView = multiStateView?.getView(3)
                val loadingFrame = loadingView?.findViewById<FrameAnimationView>(R.id.home_loading_fav)
                if (viewState == 3) {
                    loadingFrame?.setAnimationVisible(true)
                } else {
                    loadingFrame?.setAnimationVisible(false)
                }
            }
        })
        multiStateView?.viewState = 3
    }

    private fun initData() {

        addObserver(MaiMaiAgent.getAllLuckyDipGift()
                .subscribeWith(object : HttpResponseObserver<HttpResponse<LuckyGiftData>>() {
                    override fun onSuccess(t: HttpResponse<LuckyGiftData>?) {
                        handleResponse(t)
                    }

                    private fun handleResponse(t: HttpResponse<LuckyGiftData>?) {
                        // The size check runs on each entry before that entry is removed, so
                        // non-matching entries count too. For example, with entries holding 4 and
                        // 8 items where only the 4-item entry matches, the window still grows to
                        // 350 dp.
                        var is6Data = false
                        t?.data?.list?.let { it ->
                            luckyGifts = it
                            val iterator = luckyGifts.iterator()
                            while (iterator.hasNext()) {
                                val detail = iterator.next()
                                // 商品大于6个时窗口加高
                                if (detail.luckyGiftList.size > 6 && !is6Data) {
                                    is6Data = true
                                }

                                // Iterator removal changes luckyGifts in place, since that field
                                // now holds the response's list.
                                if (detail.luckyDipGift.rewardId != luckyGiftId) {
                                    iterator.remove()
                                }
                            }
                            // Resizing happens only when the response carries a non-null list.
                            initWindow(is6Data)
                        }
                    }

                    override fun onFailure(t: BaseException?) {
                        // A toast is shown only when showServerMsg() returns false.
                        if (t != null && !t.showServerMsg()) {
                            ToastUtils.showToast(t.message)
                        }
                    }

                    override fun onFinish() {
                        super.onFinish()
                        // An empty list after the request, because of a failure, missing data or
                        // no matching id, gives state 1, and the pager is not built in that case.
                        if (luckyGifts.isEmpty()) {
                            multiStateView?.viewState = 1
                        } else {
                            multiStateView?.viewState = 0
                            setUpData()
                        }
                    }
                }))
    }

    private fun setUpData() {

        // Child fragments tie the pages to this dialog. One page is created for each remaining
        // entry, so duplicate matches each get their own page.
        val adapter = object :FragmentStatePagerAdapter(childFragmentManager){
            override fun getItem(position: Int): Fragment {
                return createFragment(position)
            }

            override fun getCount(): Int {
                return luckyGifts.size
            }

            fun createFragment(position: Int):LuckyGiftFragment{
                return LuckyGiftFragment.newInstance(luckyGifts[position])
            }
        }

        viewPager?.adapter = adapter

    }


    override fun onDestroyView() {
        super.onDestroyView()

    }

}
