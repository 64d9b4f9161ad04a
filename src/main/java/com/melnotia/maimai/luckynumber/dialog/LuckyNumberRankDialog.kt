/*
 * Bottom-anchored dialog that fetches a ranking list and shows it: the first three entries fill
 * fixed slots in a header, and the rest go into a RecyclerView below that header.
 * onActivityCreated must call initViews before loadRankData, because handleData writes into the
 * header views and adapter that initViews creates. Tapping an avatar, in the header or in a list
 * row, opens that user's personal page through AppRouter. show() skips creating another instance
 * while a visible one is registered under TAG.
 */
package com.melnotia.maimai.luckynumber.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.browser.AppRouter
import com.melnotia.maimai.common.util.ListUtils
import com.melnotia.maimai.luckynumber.R
import com.melnotia.maimai.luckynumber.adapter.LuckyNumberRankAdapter
import com.melnotia.maimai.luckynumber.api.LuckyNumberRequests
import com.melnotia.maimai.net.model.bj.ActivityRank
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.widget.IconTextLayout
import com.melnotia.maimai.ui.widget.powerful.PowerImageView
import java.math.BigDecimal
import java.math.RoundingMode

class LuckyNumberRankDialog: BaseDialog() {

    companion object {
        private const val TAG = "LuckyNumberRankDialog"

        /**安全显示dialog*/
        fun show(manager: FragmentManager?) {
            // Returns early only when the fragment under TAG is this dialog and visible; a hidden
            // one, or no fragment at all, lets a new dialog be shown.
            if (manager?.findFragmentByTag(TAG)?.let { it is LuckyNumberRankDialog && it.isVisible } == true) {
                return
            }
            LuckyNumberRankDialog().showAllowingStateLoss(manager, TAG)
        }
    }

    override fun getLayoutId() = R.layout.luckynumber_dialog_rank

    override fun setupLayoutParams(params: WindowManager.LayoutParams?) {
        super.setupLayoutParams(params)
        // The dialog sits at the bottom of the window, and the animation style is applied when it
        // shows and hides.
        params?.gravity = Gravity.BOTTOM
        params?.windowAnimations = R.style.DialogBottomShow
    }

    /**
     * Both stay null until initViews runs.
     */
    private var ranRcv: RecyclerView? = null
    private var ranAdapter: LuckyNumberRankAdapter? = null

    override fun isTransparent() = true

    /**
     * Each group of four views is one podium slot in the header, filled by bindRank for rank 1, 2
     * or 3.
     */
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

    override fun canceledOnTouchOutside() = true

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // initViews comes first so the header views and adapter exist before any response reaches
        // handleData.
        initViews()
        loadRankData()
    }

    private fun initViews() {
        ranRcv = findViewById(R.id.rcv_rank)
        ranAdapter = LuckyNumberRankAdapter().apply {
            bindToRecyclerView(ranRcv)
        }
        ranAdapter?.addChildClickViewIds(R.id.iv_item_avatar)
        // If the position holds no ActivityRank, uid 0 is passed to openPersonalPage.
        ranAdapter?.setOnItemChildClickListener { _, view, position ->
            val item = ranAdapter?.getItem(position) as? ActivityRank
            when (view.id) {
                R.id.iv_item_avatar -> AppRouter.openPersonalPage(activity, item?.uid ?: 0)
            }
        }

        //填充header
        val headerView = LayoutInflater.from(mActivity).inflate(R.layout.luckynumber_rank_header, null)
        // The header is inflated without a parent, and its views are looked up here so handleData
        // can bind them later.
        avatarTop1 = headerView.findViewById(R.id.iv_rank_top1_avatar)
        nameTop1 = headerView.findViewById(R.id.tv_top1_name)
        sexTop1 = headerView.findViewById(R.id.view_top1_sex)
        coinLayoutTop1 = headerView.findViewById(R.id.itl_top1_coin)

        avatarTop2 = headerView.findViewById(R.id.iv_rank_top2_avatar)
        nameTop2 = headerView.findViewById(R.id.tv_top2_name)
        sexTop2 = headerView.findViewById(R.id.view_top2_sex)
        coinLayoutTop2 = headerView.findViewById(R.id.itl_top2_coin)

        avatarTop3 = headerView.findViewById(R.id.iv_rank_top3_avatar)
        nameTop3 = headerView.findViewById(R.id.tv_top3_name)
        sexTop3 = headerView.findViewById(R.id.view_top3_sex)
        coinLayoutTop3 = headerView.findViewById(R.id.itl_top3_coin)

        // Because the podium is set as the adapter's header, it scrolls together with the
        // remaining rows.
        ranAdapter?.setHeaderView(headerView)
    }


    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun getWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    /**加载排行榜的数据*/
    private fun loadRankData() {
        addObserver(
            LuckyNumberRequests.getRank().subscribeWith(object : HttpResponseObserver<HttpResponse<List<ActivityRank>>>() {
                override fun onSuccess(t: HttpResponse<List<ActivityRank>>?) {
                    // A null response or null data reaches handleData as null, so no slot is bound
                    // and the list is left unchanged.
                    handleData(t?.data)
                }

                override fun onFailure(e: BaseException?) {
                    // On failure only the server message is shown, and the header keeps its layout
                    // defaults.
                    e?.showServerMsg()
                }
            })
        )
    }

    private fun handleData(data: List<ActivityRank>?) {
        // Each slot is bound only when getOrNull yields an entry at that index, so a list of two
        // entries leaves the third slot untouched.
        ListUtils.getOrNull(data, 0)?.let {
            //显示
            bindRank(it, avatarTop1, nameTop1, coinLayoutTop1, sexTop1)
        }

        ListUtils.getOrNull(data, 1)?.let {
            bindRank(it, avatarTop2, nameTop2, coinLayoutTop2, sexTop2)
        }

        ListUtils.getOrNull(data, 2)?.let {
            bindRank(it, avatarTop3, nameTop3, coinLayoutTop3, sexTop3)
        }

        // The elvis operator binds tighter than the comparison, so the check is (size or 0) > 3.
        // With 5 entries, indices 0 to 2 go to the header and 3 to 4 go to the adapter; with 3 or
        // fewer entries the adapter is never given data.
        if (data?.size ?: 0 > 3) {
            // subList is only a view of the list, so toMutableList copies it before it is handed
            // to the adapter.
            ranAdapter?.setNewInstance(data?.subList(3, data.size)?.toMutableList())
        }
    }

    private fun bindRank(
        data: ActivityRank,
        ivAvatar: ImageView?,
        tvName: TextView?,
        coinLayout: IconTextLayout?,
        viewSex: PowerImageView?
    ) {
            //显示
            ivAvatar?.setOnClickListener {
                AppRouter.openPersonalPage(activity, data.uid)
            }
            GlideUtils.loadImage(context, ivAvatar, data.avatar)
            tvName?.text = data.nick
            // The amount is divided by 100 and then truncated to two decimals, not rounded: 12345
            // shows as "123.45", and 1999 shows as "19.99".
            coinLayout?.setText(BigDecimal.valueOf(data.amount / 100.00).setScale(2, RoundingMode.DOWN).toString())


            // Value 1 shows the girl icon on pink and value 2 shows the boy icon on blue.
            if (data.gender > 0) {
                viewSex?.visibility = View.VISIBLE
                when (data.gender) {
                    1 -> {
                        viewSex?.setImageResource(R.drawable.girl)
                        viewSex?.setBgColor(Color.parseColor("#FF7397"))
                    }
                    2 -> {
                        viewSex?.setImageResource(R.drawable.boy)
                        viewSex?.setBgColor(Color.parseColor("#36BCFF"))
                    }
                }
            } else {
                // A gender of zero or below hides the badge completely, so the layout closes up
                // the space.
                viewSex?.visibility = View.GONE
            }
    }
}
