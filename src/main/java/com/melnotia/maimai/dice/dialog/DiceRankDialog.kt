/*
 * Shows a ranking dialog anchored to the bottom of the screen. After the host activity is created,
 * it builds a list whose header holds three fixed top-rank slots, then requests ranks from
 * DiceRepository once. handleData splits the response: indices 0 to 2 go through bindRank into the
 * header slots, and index 3 onward becomes the adapter's rows. Tapping an avatar, in the header or
 * in a row, opens that user's personal page. The header and adapter fields are only set in
 * initView, so initView must run before any data is handled.
 */
package com.melnotia.maimai.dice.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.browser.AppRouter
import com.melnotia.maimai.common.util.ListUtils
import com.melnotia.maimai.dice.R
import com.melnotia.maimai.dice.adapter.DiceRankAdapter
import com.melnotia.maimai.dice.api.DiceRepository
import com.melnotia.maimai.dice.bean.DiceRank
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.widget.IconTextLayout
import com.melnotia.maimai.ui.widget.powerful.PowerImageView
import com.melnotia.maimai.utils.TextFormatUtils

class DiceRankDialog : BaseDialog() {


    companion object {
        fun show(manager: FragmentManager?) {
            // A visible DiceRankDialog already under this tag suppresses a second one; a found but
            // non-visible instance does not, and a new dialog is shown anyway.
            val fragment = manager?.findFragmentByTag(TAG)
            if (fragment is DiceRankDialog && fragment.isVisible) {
                return
            }
            val dialog = DiceRankDialog()
            dialog.showAllowingStateLoss(manager, TAG)
        }


        private const val TAG = "VegetableRankDialog"
    }

    private var ranRcv: RecyclerView? = null
    private var ranAdapter: DiceRankAdapter? = null

    private var avatarTop1: ImageView? = null
    private var nameTop1: TextView? = null
    private var sexTop1: PowerImageView? = null
    private var coinLayoutTop1: IconTextLayout? = null

    private var avatarTop2: ImageView? = null
    private var nameTop2: TextView? = null
    private var sexTop2: PowerImageView? = null
    private var coinLayoutTop2: IconTextLayout? = null

    private var avatarTop3: ImageView? = null
    private var nameTop3: TextView? = null
    private var sexTop3: PowerImageView? = null
    private var coinLayoutTop3: IconTextLayout? = null

    override fun getLayoutId(): Int {
        return R.layout.dice_dialog_rank
    }

    override fun setupLayoutParams(lp: WindowManager.LayoutParams?) {
        super.setupLayoutParams(lp)
        lp?.gravity = Gravity.BOTTOM

        lp?.windowAnimations = R.style.DialogBottomShow
    }

    /**
     * initView runs first because handleData writes into the header views and adapter that
     * initView creates; reversing the calls would leave those fields null and silently drop the
     * data.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
    }

    private fun initView() {
        ranRcv = findViewById(R.id.rcv_rank)
        ranAdapter = DiceRankAdapter()
        ranAdapter?.bindToRecyclerView(ranRcv)
        // Only the row avatar is registered as a clickable child, so taps elsewhere in a row never
        // reach the listener below.
        ranAdapter?.addChildClickViewIds(R.id.iv_item_avatar)
        ranAdapter?.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val item = ranAdapter?.getItem(position)
                val viewId = view.id
                if (viewId == R.id.iv_item_avatar) {
                    // When getItem yields no item, uid falls back to 0L rather than skipping
                    // navigation.
                    AppRouter.openPersonalPage(activity, item?.uid ?: 0L)
                }
            }
        })

        // The header is inflated without a parent, and its twelve slot views are cached in fields
        // so handleData can fill them after the network call returns.
        val header = LayoutInflater.from(mActivity)
            .inflate(R.layout.dice_rank_header, null)
        avatarTop1 = header.findViewById(R.id.iv_rank_top1_avatar)
        nameTop1 = header.findViewById(R.id.tv_top1_name)
        sexTop1 = header.findViewById(R.id.view_top1_sex)
        coinLayoutTop1 = header.findViewById(R.id.itl_top1_coin)

        avatarTop2 = header.findViewById(R.id.iv_rank_top2_avatar)
        nameTop2 = header.findViewById(R.id.tv_top2_name)
        sexTop2 = header.findViewById(R.id.view_top2_sex)
        coinLayoutTop2 = header.findViewById(R.id.itl_top2_coin)

        avatarTop3 = header.findViewById(R.id.iv_rank_top3_avatar)
        nameTop3 = header.findViewById(R.id.tv_top3_name)
        sexTop3 = header.findViewById(R.id.view_top3_sex)
        coinLayoutTop3 = header.findViewById(R.id.itl_top3_coin)

        ranAdapter?.setHeaderView(header)
    }

    private fun initData() {
        // The subscription is handed to addObserver. On failure, only the server message is shown,
        // and the header and list stay as they were.
        addObserver(DiceRepository.fetchRanks().subscribeWith(object : HttpResponseObserver<HttpResponse<List<DiceRank>>>() {
            override fun onSuccess(response: HttpResponse<List<DiceRank>>?) {
                handleData(response?.data)
            }

            override fun onFailure(e: BaseException?) {
                e?.showServerMsg()
            }
        }))
    }

    // The first three ranks fill the header, the rest go into the list.
    private fun handleData(data: List<DiceRank>?) {
        // Each header slot is bound only when getOrNull yields a rank for that index. For example,
        // with two ranks, slots 1 and 2 are filled and slot 3 keeps its layout defaults.
        val top1 = ListUtils.getOrNull(data, 0)
        if (top1 != null) {
            bindRank(top1, avatarTop1, nameTop1, coinLayoutTop1, sexTop1)
        }
        val top2 = ListUtils.getOrNull(data, 1)
        if (top2 != null) {
            bindRank(top2, avatarTop2, nameTop2, coinLayoutTop2, sexTop2)
        }
        val top3 = ListUtils.getOrNull(data, 2)
        if (top3 != null) {
            bindRank(top3, avatarTop3, nameTop3, coinLayoutTop3, sexTop3)
        }
        // With five ranks, the list receives indices 3 and 4. With three or fewer, setNewInstance
        // is not called, so the list keeps whatever it held before.
        if (data != null && data.size > 3) {
            // toMutableList copies the subList view into a separate list that the adapter can own.
            ranAdapter?.setNewInstance(data.subList(3, data.size).toMutableList())
        }
    }

    /**
     * Fills one header slot in place: the avatar click, avatar image, nickname, grouped amount and
     * gender badge. Every view argument may be null and is then skipped.
     */
    private fun bindRank(rank: DiceRank, avatarTop: ImageView?, nameTop: TextView?, coinLayoutTop: IconTextLayout?, sexTop: PowerImageView?) {
        avatarTop?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppRouter.openPersonalPage(activity, rank.uid)
            }
        })
        GlideUtils.loadView(this.context, avatarTop, rank.headPortrait)
        nameTop?.text = rank.nickname
        coinLayoutTop?.setText(TextFormatUtils.formatGroupedNumber(rank.amount))
        // Gender 1 gives the girl icon on pink, and 2 gives the boy icon on blue. Other positive
        // values make the badge visible without changing its image or color. Zero or negative
        // values hide it.
        if (rank.gender > 0) {
            sexTop?.visibility = View.VISIBLE
            when (rank.gender) {
                1 -> {
                    sexTop?.setImageResource(R.drawable.girl)
                    sexTop?.setBgColor(Color.parseColor("#FF7397"))
                }

                2 -> {
                    sexTop?.setImageResource(R.drawable.boy)
                    sexTop?.setBgColor(Color.parseColor("#36BCFF"))
                }
            }
        } else {
            sexTop?.visibility = View.GONE
        }
    }


    override fun canceledOnTouchOutside(): Boolean {
        return true
    }


    /**
     * Content height combined with full width and the bottom gravity from setupLayoutParams makes
     * the dialog span the bottom edge, sized to its rank content.
     */
    override fun getHeight(): Int {
        return WindowManager.LayoutParams.WRAP_CONTENT
    }

    override fun getWidth(): Int {
        return WindowManager.LayoutParams.MATCH_PARENT
    }

    override fun isTransparent(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
