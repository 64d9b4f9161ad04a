/*
 * Shows the vote held in VoteManager.instance.voteInfo as a dialog with a title countdown, the
 * user's own vote count, a ranked candidate list and an optional end-vote button.
 * onActivityCreated runs initView, initData and initListener in that order. initData writes into
 * the views found by initView, and initListener attaches the item-click listener to the adapter
 * that initData creates. While the dialog is open, onProgressNotify updates the shared voteInfo
 * state and the rank list, and closes the dialog once voting leaves states 1 and 2. Tapping a
 * candidate posts a gift event after an optional confirmation, and onDestroyView stops the
 * countdown timer.
 */
package com.melnotia.maimai.vote.dialog

import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.common.storage.config.ConfigStorage
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.events.GameEvents
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.utils.DateTimeUtils
import com.melnotia.maimai.utils.RefreshTask
import com.melnotia.maimai.utils.ToastUtils
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils
import com.melnotia.maimai.vote.R
import com.melnotia.maimai.vote.VoteManager
import com.melnotia.maimai.vote.adapter.VoteRankAdapter
import com.melnotia.maimai.vote.api.VoteRequests
import com.melnotia.maimai.vote.bean.VoteUser
import com.melnotia.maimai.vote.notify.VoteNotify
import java.util.Timer
import java.util.TimerTask
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VoteInfoDialog : BaseDialog() {
    private var titleTv: TextView? = null
    private var titleString: String? = null
    private var endVoteBtn: View? = null
    private var myVoteTv: TextView? = null
    private var userRcv: RecyclerView? = null
    private var userAdapter: VoteRankAdapter? = null
    /**
     * Runs the once-per-second countdown task. initData creates it and cancelTimer stops it and
     * clears it to null.
     */
    private var countTimeTimer: Timer? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_vote_info
    }

    override fun getWidth(): Int {
        return ResourceUtils.dp(328f)
    }

    override fun bindMessages(): Boolean {
        return true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        titleTv = findViewById<TextView>(R.id.tv_vote_title)
        endVoteBtn = findViewById<View>(R.id.btn_vote_end)
        myVoteTv = findViewById<TextView>(R.id.tv_vote_myvote)
        userRcv = findViewById<RecyclerView>(R.id.rcv_vote_ranklist)
    }

    private fun initData() {
        titleString = ResourceUtils.getString(R.string.vote)
        if (titleTv != null) {
            titleTv!!.setText(titleString)
        }
        // The end-vote button appears only when vote info exists and reports canFinish. Otherwise
        // it is hidden with GONE, so it takes up no space.
        if (VoteManager.instance.voteInfo != null && VoteManager.instance.voteInfo!!.canFinish) {
            endVoteBtn?.setVisibility(View.VISIBLE)
        } else {
            endVoteBtn?.setVisibility(View.GONE)
        }
        // The countdown runs only when userControl is false. cancelTimer runs first so that a
        // second initData call cannot leave an older timer ticking.
        if (VoteManager.instance.voteInfo != null && !VoteManager.instance.voteInfo!!.userControl) {
            cancelTimer()
            // Ticks once per second, showing the remaining time after the title while voting (state 2)
            val task: TimerTask = object : RefreshTask() {
                override fun onTick() {
                    if (VoteManager.instance.voteInfo != null &&
                        VoteManager.instance.voteInfo!!.state == 2 && VoteManager.instance.voteInfo!!.countDown > 0
                    ) {
                        // For example, countDown 3725 is at least 3600, so the pattern is
                        // HH:mm:ss, 3725000 ms formats as 01:02:05, and the title becomes "title
                        // (01:02:05)". With countDown 125 the pattern is mm:ss and the result is
                        // 02:05. Formatting in UTC keeps the duration from being shifted by the
                        // device's zone offset.
                        val dateFormat = if (VoteManager.instance.voteInfo!!.countDown >= 3600) "HH:mm:ss" else "mm:ss"
                        val time: Long = VoteManager.instance.voteInfo!!.countDown * 1000L
                        if (titleTv != null) {
                            titleTv!!.setText(
                                titleString + " (" + DateTimeUtils.formatMillisInZone(
                                    time,
                                    dateFormat,
                                    DateTimeUtils.UTC_ZONE
                                ) + ")"
                            )
                        }
                        // This decrements the shared voteInfo itself, so the manager's value
                        // counts down too. When it reaches 0 or the state changes, the else branch
                        // restores the plain title.
                        VoteManager.instance.voteInfo!!.countDown--
                    } else {
                        if (titleTv != null) {
                            titleTv!!.setText(titleString)
                        }
                    }
                }
            }
            countTimeTimer = Timer()
            // A zero delay makes the first tick, and so the first countdown text, appear at once.
            // After that it repeats every 1000 ms.
            countTimeTimer?.scheduleAtFixedRate(task, 0, 1000)
        }
        myVoteTv?.setText(
            ResourceUtils.getString(
                R.string.my_vote_nums,
                VoteManager.instance.voteInfo?.myVote.toString()
            )
        )

        // Adds 10dp below every row except the last. The item count is read from userAdapter at
        // layout time, so with 3 items positions 0 and 1 get the gap and position 2 does not.
        userRcv?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                val pos = parent.getChildAdapterPosition(view)
                val count = if (userAdapter == null) 0 else userAdapter!!.getItemCount()
                if (pos != count - 1) {
                    outRect.bottom = ResourceUtils.dp(10f)
                }
            }
        })

        userAdapter = VoteRankAdapter()
        if (userAdapter == null) {
            return
        }
        userAdapter!!.bindToRecyclerView(userRcv)
        // When no vote info exists, the adapter receives null instead of a rank list.
        userAdapter!!.setNewInstance(if (VoteManager.instance.voteInfo == null) null else VoteManager.instance.voteInfo!!.rankList)
    }

    /**
     * Ignores notifications for any other gameId. The state written here is what onTick and the
     * click listener check later.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProgressNotify(voteNotify: VoteNotify) {
        if (VoteManager.instance.voteInfo == null || VoteManager.instance.voteInfo!!.gameId != voteNotify.gameId) {
            return
        }

        VoteManager.instance.voteInfo!!.state = voteNotify.state
        if (userAdapter != null) {
            userAdapter!!.setNewInstance(voteNotify.rankList)
        }

        // The dialog stays open only in states 1 and 2
        if (voteNotify.state != 2) {
            if (voteNotify.state != 1) {
                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Builds a RoomStateEvent from the vote's gift id, the constant 1, the chosen user's uid and
     * the current room id. A missing uid or gift id becomes 0L. The dialog only posts the event
     * through EventBusHelper and makes no request itself.
     */
    private fun sendGiftToUser(voteUser: VoteUser?) {
        val voteInfo = VoteManager.instance.voteInfo
        val users = mutableListOf<Long>()
        users.add(voteUser?.uid ?: 0L)
        val event = GameEvents.RoomStateEvent(
            voteInfo?.voteGiftId ?: 0L,
            1,
            users, RoomManagerUtils.getRoomId()
        )
        EventBusHelper.postMessage(event)
    }

    private fun initListener() {
        userAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, itemView: View, position: Int) {
                if (VoteManager.instance.voteInfo == null) return
                // Clicks do nothing unless the vote is in state 1 or 2.
                if (VoteManager.instance.voteInfo!!.state != 1 && VoteManager.instance.voteInfo!!.state != 2) return
                val item = (if (userAdapter == null) null else userAdapter!!.getItem(position)) as VoteUser?
                val num = item?.num ?: 0
                // A missing perVoteNum falls back to Integer.MAX_VALUE, so no limit applies. With
                // perVoteNum 3, an item whose num is already 3 shows the limit toast and sends
                // nothing.
                if (num >= (VoteManager.instance.voteInfo?.perVoteNum ?: Integer.MAX_VALUE)) {
                    ToastUtils.showToast(R.string.vote_reach_limit)
                    return
                }
                // When the stored preference is true, the gift goes out without asking. Otherwise
                // a confirmation opens whose checkbox starts checked, and each change to the
                // checkbox writes the preference.
                val mEnable = ConfigStorage.get(KEY_VOTE_SEND_GIFT, false) as Boolean
                if (mEnable) {
                    sendGiftToUser(item)
                } else {
                    PTPowerDialog.builder(activity)
                        .content(R.string.sure_send_gift)
                        .checkBox(R.string.dice_hide_reminder, true,
                            object : PTPowerDialog.OnCheckBoxListener {
                                override fun onCheck(aBoolean: Boolean?) {
                                    // A null callback value is stored as false.
                                    ConfigStorage.put(KEY_VOTE_SEND_GIFT, aBoolean != null && aBoolean)
                                }
                            })
                        .cancel(R.string.cancel)
                        .sure(R.string.ok, View.OnClickListener { sendGiftToUser(item) }).show()
                }
            }
        })

        findViewById<View>(R.id.btn_vote_close)?.setOnClickListener(View.OnClickListener {
            dismissAllowingStateLoss()
        })
        endVoteBtn?.setOnClickListener(View.OnClickListener { v ->
            PTPowerDialog.builder(activity).title(ResourceUtils.getString(R.string.if_abort_vote))
                .cancel(ResourceUtils.getString(R.string.cancel))
                .sure(ResourceUtils.getString(R.string.ok), View.OnClickListener {
                    // Ends the vote on the server after the user confirms. On success it shows a
                    // toast and closes the dialog. On failure it shows the error message only when
                    // that message is non-empty, and the dialog stays open.
                    addObserver(VoteRequests.finishVote().subscribeWith(object : HttpResponseObserver<HttpResponse<Any>>() {
                        override fun onSuccess(response: HttpResponse<Any>) {
                            ToastUtils.showToast(R.string.succeed)
                            dismissAllowingStateLoss()
                        }

                        override fun onFailure(e: BaseException?) {
                            if (!TextUtils.isEmpty(e?.message)) ToastUtils.showToast(e?.message)
                        }
                    }))
                }).show()
        })
    }

    /**
     * Does nothing when no timer exists. cancel stops future ticks, purge drops cancelled tasks
     * from the queue, and clearing the field lets initData create a fresh timer.
     */
    private fun cancelTimer() {
        if (countTimeTimer != null) countTimeTimer!!.cancel()
        if (countTimeTimer != null) countTimeTimer!!.purge()
        countTimeTimer = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stopping the timer here keeps later ticks from writing to titleTv after the view is
        // gone.
        cancelTimer()
    }

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    override fun isTransparent(): Boolean {
        return true
    }

    companion object {
        private const val KEY_VOTE_SEND_GIFT = "KEY_VOTE_SEND_GIFT"
        private const val TAG = "VoteInfoDialog"

        /**
         * Returns early when a VoteInfoDialog under TAG is already visible. If one exists but is
         * not visible, a new instance is still shown. showAllowingStateLoss lets the call go ahead
         * even after the host has saved its state.
         */
        fun show(manager: FragmentManager?) {
            val oldDialog = manager?.findFragmentByTag(TAG)
            if (oldDialog != null && oldDialog is VoteInfoDialog &&
                oldDialog.isVisible
            ) {
                return
            }
            val dialog = VoteInfoDialog()
            dialog.arguments = Bundle()
            dialog.showAllowingStateLoss(manager, TAG)
        }
    }
}
