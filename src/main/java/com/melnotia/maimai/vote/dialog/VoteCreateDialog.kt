/*
 * Builds a bottom-sheet dialog where the user sets up a vote: competitors, a gift, votes per user
 * and an end time, then sends a create request. initView binds the views and picks a default gift,
 * and initListener wires the pickers and fills the label lists from VoteManager's vote config.
 * Afterwards, selectNum and selectDeadline hold indexes into the config's perVoteNumList and
 * endAfterSecondList, and selectGiftId holds a gift id. createVote turns those indexes back into
 * raw config values and dismisses the dialog once the request finishes.
 */
package com.melnotia.maimai.vote.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.common.util.ListUtils
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.module.gift.GiftManager
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.model.Gift
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.utils.DateTimeUtils
import com.melnotia.maimai.utils.ToastUtils
import com.melnotia.maimai.vote.R
import com.melnotia.maimai.vote.VoteManager
import com.melnotia.maimai.vote.adapter.VoteCreateUserAdapter
import com.melnotia.maimai.vote.api.VoteRequests
import com.melnotia.maimai.vote.bean.VoteUser

/**
 * 创建投票
 */
class VoteCreateDialog : BaseDialog() {
    private var userRcv: RecyclerView? = null
    private var userAdapter: VoteCreateUserAdapter? = null
    private var selectGiftIv: ImageView? = null
    private var selectNumTv: TextView? = null
    private var selectDeadlineTv: TextView? = null
    /**
     * Zero means no gift is chosen; createVote refuses to send while this is zero or below.
     */
    private var selectGiftId: Long = 0
    /**
     * An index into perVoteNumList and selectNumList, not a vote count; it starts at 0, the first
     * option.
     */
    private var selectNum: Int = 0
    /**
     * An index into endAfterSecondList and selectTimeList, not a number of seconds.
     */
    private var selectDeadline: Int = 0
    private var footerView: View? = null
    /**
     * Display labels built in the same order as the config lists, so an index picked here also
     * reads the matching raw value in createVote.
     */
    private var selectNumList = ArrayList<String>()
    private var selectTimeList = ArrayList<String>()

    override fun getLayoutId(): Int {
        return R.layout.dialog_vote_create
    }

    override fun setupLayoutParams(lp: WindowManager.LayoutParams?) {
        super.setupLayoutParams(lp)
        lp?.gravity = Gravity.BOTTOM
        lp?.windowAnimations = R.style.DialogBottomShow
    }

    /**
     * initView must run before initListener, because the listeners are set on views and on the
     * adapter that initView creates.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initListener()
    }

    private fun initView() {
        userRcv = findViewById(R.id.rcv_vote_user)
        selectGiftIv = findViewById(R.id.iv_vote_gift)
        selectNumTv = findViewById(R.id.tv_vote_num)
        selectDeadlineTv = findViewById(R.id.tv_vote_deadline)

        val layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
        userRcv?.layoutManager = layoutManager
        userRcv?.addItemDecoration(object : RecyclerView.ItemDecoration() {})
        userAdapter = VoteCreateUserAdapter()
        userAdapter?.bindToRecyclerView(userRcv)
        // This view is added to the adapter at header position 0 and opens the competitor picker
        // when tapped.
        footerView =
            LayoutInflater.from(mActivity).inflate(R.layout.footer_vote_competitor, null)
        userAdapter?.setHeaderView(footerView!!, 0, 0)

        // 设置默认礼物
        val voteDefaultGift = VoteManager.instance.voteInfo?.voteConfig?.voteDefaultGift
        // The config's default gift is used only if it has a picture; otherwise the first normal
        // user gift with a non-empty gUrl is used. If neither exists, selectGiftId stays 0.
        if (voteDefaultGift != null && !TextUtils.isEmpty(voteDefaultGift.picture)) {
            selectGiftId = voteDefaultGift.gid
            GlideUtils.loadImage(
                mActivity,
                selectGiftIv,
                voteDefaultGift.picture,
                R.drawable.ic_gift_default
            )
        } else {
            // 拿第一个礼物
            val gift: Gift? =
                ListUtils.getOrNull(GiftManager.getNormalUserGifts(), 0)?.gift
            if (gift != null && !TextUtils.isEmpty(gift.gUrl)) {
                selectGiftId = gift.gid
                GlideUtils.loadImage(
                    mActivity,
                    selectGiftIv,
                    gift.gUrl,
                    R.drawable.ic_gift_default
                )
            }
        }
    }

    private fun initListener() {
        footerView?.setOnClickListener(
            View.OnClickListener {
                // Passes the current competitors so the picker can show them, and replaces the
                // adapter's whole list with whatever the picker returns.
                VoteCompetitorDialog.show(
                    childFragmentManager,
                    userAdapter?.data as ArrayList<VoteUser>?,
                    object : VoteCompetitorDialog.OnUserSelectListener {
                        override fun onUsersSelected(userList: java.util.ArrayList<VoteUser>) {
                            userAdapter?.setNewInstance(userList)
                        }
                    })
            }
        )
        userAdapter?.addChildClickViewIds(R.id.btn_item_delete)
        userAdapter?.setOnItemChildClickListener(object : OnItemChildClickListener {

            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                if (view.id == R.id.btn_item_delete) {
                    // Removes only that row from the adapter; the config and the other selections
                    // are untouched.
                    userAdapter?.remove(position)
                }
            }
        })

        findViewById<View>(R.id.layout_vote_gift)?.setOnClickListener(
            View.OnClickListener {
                VoteGiftDialog.show(childFragmentManager, object : VoteGiftDialog.OnGiftClickListener {
                    override fun onGiftClick(gift: Gift?) {
                        // A null gift from the picker is ignored, so the previous choice and image
                        // are kept.
                        if (gift != null) {
                            selectGiftId = gift.gid
                            GlideUtils.loadImage(
                                mActivity,
                                selectGiftIv,
                                gift.gUrl,
                                R.drawable.ic_gift_default
                            )
                        }
                    }
                })
            }
        )

        // The list is cleared first so a rebuild does not append duplicate labels.
        selectNumList.clear()
        VoteManager.instance.voteInfo?.voteConfig?.perVoteNumList?.let {
            for ((index, item) in it.withIndex()) {
                // Int.MAX_VALUE in the config means no limit and gets a text label. For example,
                // [1, 5, Int.MAX_VALUE] becomes "1", "5" and the no-limit string.
                if (item == Int.MAX_VALUE) {
                    selectNumList.add(ResourceUtils.getString(R.string.no_limit))
                } else {
                    selectNumList.add(item.toString())
                }
                // With selectNum at its initial 0, this matches on the first item and shows the
                // first label. If the config list is null, the text keeps its layout value.
                if (index == selectNum) {
                    selectNumTv?.text = selectNumList[0]
                }
            }
        }

        selectTimeList.clear()
        VoteManager.instance.voteInfo?.voteConfig?.endAfterSecondList?.let {
            for ((index, value) in it.withIndex()) {
                // Zero seconds is labelled as a manual stop; other values are formatted as
                // durations. For example, [0, 300] becomes the manual-stop label and the formatted
                // text for 300 seconds.
                if (value == 0) {
                    selectTimeList.add(ResourceUtils.getString(R.string.manual_abort))
                } else {
                    selectTimeList.add(DateTimeUtils.formatDuration(value))
                }
                // Resets the deadline to the first option and shows its label, so the stored index
                // and the displayed text agree.
                if (index == selectDeadline) {
                    selectDeadline = 0
                    selectDeadlineTv?.text = selectTimeList[0]
                }
            }
        }

        findViewById<View>(R.id.layout_vote_num)?.setOnClickListener(
            View.OnClickListener {
                PTPowerDialog.builder(activity)
                    .title(ResourceUtils.getString(R.string.votes_per_user))
                    .single(selectNumList, selectNum, object : PTPowerDialog.OnSingleListener {
                        override fun onSelect(item: Int?) {
                            item?.let {
                                selectNum = item
                                selectNumTv?.text = selectNumList[item]
                            }
                        }
                    })
                    .cancel(ResourceUtils.getString(R.string.cancel))
                    .sure(ResourceUtils.getString(R.string.ok)).show()
            }
        )
        findViewById<View>(R.id.layout_vote_deadline)?.setOnClickListener(
            View.OnClickListener {
                PTPowerDialog.builder(activity)
                    .title(ResourceUtils.getString(R.string.end_time))
                    .single(selectTimeList, selectDeadline, object : PTPowerDialog.OnSingleListener {
                        override fun onSelect(item: Int?) {
                            item?.let {
                                selectDeadline = item
                                selectDeadlineTv?.text = selectTimeList[item]
                            }
                        }
                    })
                    .cancel(ResourceUtils.getString(R.string.cancel))
                    .sure(ResourceUtils.getString(R.string.ok)).show()
            }
        )
        findViewById<View>(R.id.btn_vote_create)?.setOnClickListener(
            View.OnClickListener {
                createVote()
            }
        )
    }

    private fun createVote() {
        val userList = userAdapter?.getUserIds()
        // A null id list counts as size 0, so fewer than two competitors, or no adapter at all,
        // stops here with a toast.
        if ((userList?.size ?: 0) < 2) {
            ToastUtils.showToast(R.string.select_least_2user)
            return
        }
        if (selectGiftId <= 0) {
            ToastUtils.showToast(R.string.please_select_gift)
            return
        }
        showProgress()
        // Maps the stored index back to the raw config value. Int.MAX_VALUE is sent as is, and 0
        // is used if the config is missing.
        val perVoteNum =
            VoteManager.instance.voteInfo?.voteConfig?.perVoteNumList?.get(selectNum)
                ?: 0
        // The raw seconds value is sent; 0 is the option labelled as a manual stop.
        val endTime =
            VoteManager.instance.voteInfo?.voteConfig?.endAfterSecondList?.get(
                selectDeadline
            ) ?: 0
        val disposable =
            VoteRequests.createVote(userList, selectGiftId, perVoteNum, endTime).subscribeWith(object :
                HttpResponseObserver<HttpResponse<Any?>>() {
                // Shows a success toast and then calls VoteManager.shouldFloatView.
                override fun onSuccess(response: HttpResponse<Any?>) {
                    ToastUtils.showToast(R.string.succeed)
                    VoteManager.instance.shouldFloatView()
                }

                override fun onFailure(e: BaseException?) {
                    val errMessage = e?.message
                    // A failure with no message shows no toast.
                    if (!TextUtils.isEmpty(errMessage)) {
                        ToastUtils.showToast(errMessage!!)
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    // The dialog is dismissed here after success and after failure alike; allowing
                    // state loss means the dismiss is not skipped if the host has already saved
                    // its state.
                    dismissAllowingStateLoss()
                }
            })
        // Hands the subscription to the dialog's addObserver.
        addObserver(disposable)
    }

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    override fun getWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun isTransparent(): Boolean {
        return true
    }

    companion object {
        private const val TAG = "VoteCreateDialog"

        /**
         * Returns early only if a VoteCreateDialog with this tag is already visible. An existing
         * hidden one does not stop a new dialog from being created and shown.
         */
        fun show(supportFragmentManager: FragmentManager?) {
            supportFragmentManager?.findFragmentByTag(TAG)?.let {
                if (it is VoteCreateDialog && it.isVisible) {
                    return
                }
            }

            val dialog = VoteCreateDialog()
            dialog.showAllowingStateLoss(supportFragmentManager, TAG)
        }
    }
}
