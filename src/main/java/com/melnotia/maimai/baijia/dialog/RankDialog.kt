/*
 * Shows a full-width, bottom-anchored dialog with a ranking list fetched over HTTP.
 * onActivityCreated calls initView and then initData, in that order. initView builds the list
 * adapter and a header holding the top-three slots. The response goes to handleData. handleData
 * fills the header slots through setData and gives the entries after the third to the adapter.
 * Tapping any avatar, in the header or in a list row, opens the user dialog for that entry's uid.
 */
package com.melnotia.maimai.baijia.dialog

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
import com.melnotia.maimai.baijia.adapter.RankAdapter
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.bj.R
import com.melnotia.maimai.browser.AppRouter
import com.melnotia.maimai.common.util.ListUtils
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.bj.ActivityRank
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.widget.IconTextLayout
import com.melnotia.maimai.ui.widget.powerful.PowerImageView
import com.melnotia.maimai.utils.TextFormatUtils

/**
 * [业务实现]百家乐排行榜弹窗
 *
 */
class RankDialog : BaseDialog() {

    /**
     * The header slots are grouped in triples of avatar, name, gender icon and coin layout per
     * rank. They stay null until initView looks them up in the inflated header, and setData treats
     * a null view as a no-op.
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
    private var ranRcv: RecyclerView? = null
    private var ranAdapter: RankAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.baijia_dialog_rank
    }

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    override fun getWidth(): Int {
        return WindowManager.LayoutParams.MATCH_PARENT
    }

    override fun getHeight(): Int {
        return WindowManager.LayoutParams.WRAP_CONTENT
    }

    override fun setupLayoutParams(lp: WindowManager.LayoutParams?) {
        super.setupLayoutParams(lp)
        // Bottom gravity together with MATCH_PARENT width and WRAP_CONTENT height makes the dialog
        // a sheet along the bottom edge, and the style supplies its show animation.
        lp?.gravity = Gravity.BOTTOM
        lp?.windowAnimations = R.style.DialogBottomShow
    }

    override fun isTransparent(): Boolean {
        return true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The views must exist before the request starts, because handleData writes into the
        // header fields and the adapter.
        initView()
        initData()
    }

    /**
     * 初始化view
     */
    private fun initView() {
        ranRcv = findViewById(R.id.rcv_rank)
        ranAdapter = RankAdapter()
        ranAdapter?.bindToRecyclerView(ranRcv)
        // Registering the avatar id is what lets onItemChildClick fire for that child view; other
        // views in a row do not reach the listener.
        ranAdapter?.addChildClickViewIds(R.id.iv_item_avatar)
        ranAdapter?.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // The safe cast yields null for any non-ActivityRank item, so the uid then falls
                // back to 0L rather than throwing.
                val rank = this@RankDialog.ranAdapter?.getItem(position) as? ActivityRank
                when (view.id) {
                    R.id.iv_item_avatar -> AppRouter.openRoomUserDialog(activity, rank?.uid ?: 0L)
                }
            }
        })

        val headerView: View = LayoutInflater.from(mActivity).inflate(R.layout.baijia_rank_header, null)
        // top1
        avatarTop1 = headerView.findViewById(R.id.iv_rank_top1_avatar)
        nameTop1 = headerView.findViewById(R.id.tv_top1_name)
        sexTop1 = headerView.findViewById(R.id.view_top1_sex)
        coinLayoutTop1 = headerView.findViewById(R.id.itl_top1_coin)
        // top2
        avatarTop2 = headerView.findViewById(R.id.iv_rank_top2_avatar)
        nameTop2 = headerView.findViewById(R.id.tv_top2_name)
        sexTop2 = headerView.findViewById(R.id.view_top2_sex)
        coinLayoutTop2 = headerView.findViewById(R.id.itl_top2_coin)
        // top3
        avatarTop3 = headerView.findViewById(R.id.iv_rank_top3_avatar)
        nameTop3 = headerView.findViewById(R.id.tv_top3_name)
        sexTop3 = headerView.findViewById(R.id.view_top3_sex)
        coinLayoutTop3 = headerView.findViewById(R.id.itl_top3_coin)

        // The header is attached only after all twelve slot views have been looked up.
        ranAdapter?.setHeaderView(headerView)
    }

    /**
     * 初始化数据
     */
    private fun initData() {
        addObserver(MaiMaiAgent.baijiaRank().subscribeWith(object : HttpResponseObserver<HttpResponse<List<ActivityRank>>>() {
            override fun onSuccess(data: HttpResponse<List<ActivityRank>>?) {
                // A null response or null payload is passed on as null, and handleData tolerates
                // that.
                handleData(data?.data)
            }

            override fun onFailure(e: BaseException?) {
                // On failure only the server message is shown; the header keeps its inflated
                // defaults and the list stays empty.
                e?.showServerMsg()
            }
        }))
    }

    /**
     * 处理数据
     */
    private fun handleData(ranks: List<ActivityRank>?) {
        // 排行榜前三展示
        val rank1 = ListUtils.getItem(ranks, 0)
        // Each slot is filled only when its entry exists; with two entries, the third slot keeps
        // its layout defaults.
        if (rank1 != null) setData(rank1, avatarTop1, nameTop1, coinLayoutTop1, sexTop1)
        val rank2 = ListUtils.getItem(ranks, 1)
        if (rank2 != null) setData(rank2, avatarTop2, nameTop2, coinLayoutTop2, sexTop2)
        val rank3 = ListUtils.getItem(ranks, 2)
        if (rank3 != null) setData(rank3, avatarTop3, nameTop3, coinLayoutTop3, sexTop3)

        // 排行榜第三名后的更多
        if (ranks.isNullOrEmpty() || ranks.size <= 3) return
        // The list starts after the three header entries. For example, 10 entries give subList(3,
        // 10), which is 7 rows for ranks 4 to 10. With 3 or fewer entries, the adapter never
        // receives data.
        ranAdapter?.setNewInstance(ranks.subList(3, ranks.size).toMutableList())
    }

    private fun setData(
        diceRank: ActivityRank,
        avatarIv: ImageView?,
        nameTv: TextView?,
        coinLayout: IconTextLayout?,
        sexIv: PowerImageView?
    ) {
        // The listener captures this entry's uid; setting it again on a refill replaces the
        // earlier one.
        avatarIv?.setOnClickListener {
            AppRouter.openRoomUserDialog(activity, diceRank.uid)
        }
        GlideUtils.loadImage(context, avatarIv, diceRank.avatar)
        nameTv?.text = diceRank.nick
        coinLayout?.setText(TextFormatUtils.formatGroupedNumber(diceRank.amount))
        // The gender icon is hidden for zero or negative values. Only 1 and 2 set an image and a
        // colour, so any other positive value shows the view with whatever it held before.
        if (diceRank.gender > 0) {
            sexIv?.visibility = View.VISIBLE
            when (diceRank.gender) {
                1 -> {// 女
                    sexIv?.setImageResource(R.drawable.girl)
                    sexIv?.setBgColor(Color.parseColor("#FF7397"))
                }
                2 -> { // 男
                    sexIv?.setImageResource(R.drawable.boy)
                    sexIv?.setBgColor(Color.parseColor("#36BCFF"))
                }
            }
        } else {
            sexIv?.visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cache is emptied so that views from a destroyed hierarchy are not returned once the
        // view is recreated.
        clearViewCache()
    }

    /**
     * The map is created lazily on the first lookup and stays null until then.
     */
    private var viewCache: HashMap<Int, View?>? = null

    fun getViewById(id: Int): View? {
        if (viewCache == null) viewCache = hashMapOf()
        // Only successful lookups are stored, so an id that is not found is searched again on each
        // call.
        val cacheView = viewCache!![id]
        if (cacheView != null) return cacheView
        // This returns null while the fragment has no view, and nothing is cached in that case.
        val realView = view?.findViewById<View>(id) ?: return null
        viewCache!![id] = realView
        return realView
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    companion object {

        private const val TAG = "BaijiaRankDialog"

        fun show(fragmentManager: FragmentManager?) {
            val dialogFragment = fragmentManager?.findFragmentByTag(TAG)
            // Only a visible instance under this tag blocks a new one; an instance that exists but
            // is not visible does not stop another from being shown.
            if (dialogFragment is RankDialog && dialogFragment.isVisible) return
            RankDialog().showAllowingStateLoss(fragmentManager, TAG)
        }
    }

}
