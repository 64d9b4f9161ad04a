/*
 * The companion's show asks the server for recommended users and builds the dialog only when the
 * list is not empty and the activity is not finishing, handing the list over through the users
 * field before showing it. Every other outcome sets the shared shown flag: a failed request, an
 * empty list, a finishing activity, and later the dialog's dismissal. onViewCreated fills the list
 * from users, and a tap on a user who is in a room closes the dialog and enters that room. users
 * lives only in memory, so a dialog the system recreates starts with an empty list and closes
 * itself.
 */
package com.melnotia.maimai.module.launch.rewards

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.module.chatroom.ChatRoomLauncher
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.RoomRecommend
import com.melnotia.maimai.net.model.home.HomeGuideUser
import com.melnotia.maimai.ui.glide.GlideUtils

/**
 * After a new user's first reward: users of the user's country to visit, each a tap away from
 * their room. Once it has been shown (or there was no one to show) the home page loads its launch
 * popups the next time it has the focus.
 */
class RecommendDialog : BaseDialog() {

    /**
     * Set by show right after construction rather than through arguments; the empty default is
     * what onViewCreated treats as having nothing to show.
     */
    private var users: List<HomeGuideUser> = emptyList()

    companion object {
        /**
         * The recommendation is over: the home page may load its launch popups.
         */
        var shown = false

        fun shouldShow(): Boolean = shown

        fun show(activity: BaseActivity?, isFirst: Boolean) {
            // Neither early return sets shown, so shouldShow keeps whatever value it had.
            if (activity == null || !isFirst) {
                return
            }
            MaiMaiAgent.getRecommendUser().subscribe(object : HttpResponseObserver<HttpResponse<RoomRecommend>>() {
                override fun onSuccess(response: HttpResponse<RoomRecommend>?) {
                    val found = response?.data?.users
                    // Nothing to show, or nowhere to show it: shown is set at once, so shouldShow
                    // is true without a dialog ever appearing.
                    if (found.isNullOrEmpty() || activity.isFinishing) {
                        shown = true
                        return
                    }
                    val dialog = RecommendDialog()
                    dialog.users = found
                    dialog.arguments = Bundle()
                    // shown turns true only when the dialog goes away, whether by the close
                    // button, a tap on a user or any other dismissal.
                    dialog.setOnDismissListener(DialogInterface.OnDismissListener { shown = true })
                    dialog.showAllowingStateLoss(activity.supportFragmentManager, RecommendDialog::class.java.simpleName)
                }

                override fun onFailure(e: BaseException?) {
                    // A failed request ends the recommendation just as an empty list does.
                    shown = true
                }
            })
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_recommend

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog without users, such as one rebuilt by the system that lost the field, sets
        // shown itself and closes.
        if (users.isEmpty()) {
            shown = true
            dismissAllowingStateLoss()
            return
        }
        view.findViewById<View>(R.id.recommend_close)?.setOnClickListener { dismissAllowingStateLoss() }
        val list = view.findViewById<RecyclerView>(R.id.rcv_recommend_users)
        list.layoutManager = LinearLayoutManager(context)
        val adapter = UserAdapter()
        list.adapter = adapter
        adapter.setNewInstance(users.toMutableList())
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(quickAdapter: BaseQuickAdapter<*, *>, itemView: View, position: Int) {
                val user = adapter.getItem(position)
                // Only users with a room id above 0 react; a tap on anyone else does nothing and
                // leaves the dialog open.
                if (user.currentRoomId > 0) {
                    // Dismissing first fires the dismiss listener, so shown is already true when
                    // the room opens.
                    dismissAllowingStateLoss()
                    ChatRoomLauncher.enterRoom(activity, user.currentRoomId)
                }
            }
        })
    }

    private class UserAdapter : PTBaseAdapter<HomeGuideUser, BaseViewHolder>(R.layout.item_recommend_user) {
        override fun convert(holder: BaseViewHolder?, item: HomeGuideUser?) {
            super.convert(holder, item)
            GlideUtils.loadImage(context, holder?.getViewOrNull<ImageView>(R.id.iv_recommend_avatar), item?.avatar)
            holder?.setText(R.id.tv_recommend_name, item?.nickname)
        }
    }
}
