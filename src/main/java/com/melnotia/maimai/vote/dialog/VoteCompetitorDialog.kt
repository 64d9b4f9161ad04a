/*
 * Lists the seated users in a bottom-anchored dialog with a tick box per row and hands the ticked
 * ones back. show seeds a set of uids from the earlier choice, and that set is the only selection
 * state: row clicks toggle it, convert reads it to tick each box, and the OK button filters the
 * seat list through it. The seat list is read once, when the view is created.
 */
package com.melnotia.maimai.vote.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.utils.ToastUtils
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils
import com.melnotia.maimai.vote.R
import com.melnotia.maimai.vote.bean.VoteUser

/**
 * Picks the vote's competitors among the users on the room's seats; the users already chosen
 * start ticked. At least two must be chosen.
 */
class VoteCompetitorDialog : BaseDialog() {

    interface OnUserSelectListener {
        fun onUsersSelected(userList: ArrayList<VoteUser>)
    }

    companion object {
        private const val TAG = "VoteCompetitorDialog"

        /**
         * A null manager shows nothing; only the uids of the earlier choice are kept.
         */
        fun show(fragmentManager: FragmentManager?, selected: ArrayList<VoteUser>?, listener: OnUserSelectListener?) {
            if (fragmentManager == null) {
                return
            }
            val dialog = VoteCompetitorDialog()
            dialog.selectedUids.addAll(selected.orEmpty().map { it.uid })
            dialog.listener = listener
            dialog.showAllowingStateLoss(fragmentManager, TAG)
        }
    }

    private val selectedUids = LinkedHashSet<Long>()
    private var listener: OnUserSelectListener? = null

    override fun getLayoutId(): Int = R.layout.dialog_vote_competitor

    override fun setupLayoutParams(params: WindowManager.LayoutParams) {
        params.gravity = Gravity.BOTTOM
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val candidates = seatUsers()
        val adapter = object : PTBaseAdapter<VoteUser, BaseViewHolder>(R.layout.item_vote_competitor) {
            override fun convert(holder: BaseViewHolder?, item: VoteUser?) {
                super.convert(holder, item)
                holder?.setText(R.id.tv_name, item?.nick)
                GlideUtils.loadImage(context, holder?.getViewOrNull<ImageView>(R.id.iv_avatar), item?.avatar, R.drawable.ic_mine_avatar)
                // Read on every bind, so notifyItemChanged after a toggle redraws the box.
                holder?.getViewOrNull<CheckBox>(R.id.cb_select)?.isChecked = selectedUids.contains(item?.uid)
            }
        }
        val recyclerView = view.findViewById<RecyclerView>(R.id.rcv_vote_competitor)
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter.bindToRecyclerView(recyclerView)
        adapter.setNewInstance(candidates)
        adapter.setOnItemClickListener { _, _, position ->
            val uid = candidates[position].uid
            // remove returns false when the uid was not ticked, so this pair of calls toggles it.
            if (!selectedUids.remove(uid)) {
                selectedUids.add(uid)
            }
            adapter.notifyItemChanged(position)
        }
        view.findViewById<View>(R.id.btn_vote_competitor_ok).setOnClickListener {
            // Filtering the seat list keeps seat order and drops earlier choices that are no
            // longer seated.
            val chosen = ArrayList(candidates.filter { selectedUids.contains(it.uid) })
            // With fewer than two the dialog stays open and the listener is not called.
            if (chosen.size < 2) {
                ToastUtils.showToast(R.string.select_least_2user)
                return@setOnClickListener
            }
            listener?.onUsersSelected(chosen)
            dismissAllowingStateLoss()
        }
    }

    /**
     * The users on the seats, in seat order.
     */
    private fun seatUsers(): MutableList<VoteUser> {
        val users = ArrayList<VoteUser>()
        val seats = RoomManagerUtils.getSeatUserInfos() ?: return users
        // Sorted keys give seat order whatever order the map keeps.
        for (index in seats.keys.sorted()) {
            val info = seats[index] ?: continue
            // Seats without a positive uid are skipped.
            if (info.lUid <= 0) {
                continue
            }
            val user = VoteUser()
            user.uid = info.lUid
            user.nick = info.sNick
            user.avatar = info.sAvatar
            users.add(user)
        }
        return users
    }
}
