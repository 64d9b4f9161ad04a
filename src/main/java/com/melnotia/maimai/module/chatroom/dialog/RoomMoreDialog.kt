package com.melnotia.maimai.module.chatroom.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.dallevex.keke.R
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.module.conversation.TabConversationFragment
import com.melnotia.maimai.module.main.broadcast.BroadMsgFragment
import com.melnotia.maimai.module.task.UserTaskFragment
import com.melnotia.maimai.net.model.im.Conversation
import com.melnotia.maimai.oversea.ui.chat.ChatActivity

/**
 * The room's "more" panel: broadcast, messages and tasks in three tabs. The task tab embeds a
 * [UserTaskFragment], so a task list inside it has this dialog as its grandparent fragment.
 */
class RoomMoreDialog : BaseDialog() {

    private var currentPage = -1

    override fun getLayoutId(): Int = R.layout.dialog_room_more

    override fun getHeight(): Int = (resources.displayMetrics.heightPixels * 0.7f).toInt()

    override fun bindMessages(): Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.room_more_tab_broadcast).setOnClickListener { showPage(broadcastType) }
        view.findViewById<TextView>(R.id.room_more_tab_message).setOnClickListener { showPage(messageType) }
        view.findViewById<TextView>(R.id.room_more_tab_task).setOnClickListener { showPage(taskType) }
        val restored = savedInstanceState != null && childFragmentManager.findFragmentByTag(PAGE_TAG) != null
        if (!restored) {
            showPage(arguments?.getInt(ARG_PAGE, defaultPage()) ?: defaultPage())
        }
    }

    private fun showPage(page: Int) {
        if (page == currentPage) return
        currentPage = page
        val tabs = intArrayOf(R.id.room_more_tab_broadcast, R.id.room_more_tab_message, R.id.room_more_tab_task)
        tabs.forEachIndexed { index, id ->
            view?.findViewById<TextView>(id)?.isSelected = index == page
        }
        val fragment: Fragment = when (page) {
            messageType -> TabConversationFragment()
            taskType -> UserTaskFragment.factory.newInstance(0).apply { showsDialog = false }
            else -> BroadMsgFragment().apply { showsDialog = false }
        }
        childFragmentManager.beginTransaction()
                .replace(R.id.room_more_container, fragment, PAGE_TAG)
                .commitAllowingStateLoss()
    }

    /** The message tab's RoomConversationFragment hands a tapped conversation up here: its chat opens. */
    fun openChat(conversation: Conversation) {
        ChatActivity.start(context, conversation)
    }

    companion object {
        const val broadcastType = 0
        const val messageType = 1
        const val taskType = 2

        private const val ARG_PAGE = "page"
        private const val PAGE_TAG = "RoomMorePage"
        private const val TAG = "RoomMoreDialog"

        @JvmStatic
        fun defaultPage(): Int = broadcastType

        @JvmStatic
        fun taskTab(): Int = taskType

        @JvmStatic
        fun show(fragmentManager: FragmentManager?, page: Int) {
            if (fragmentManager == null) return
            val dialog = RoomMoreDialog()
            dialog.arguments = Bundle().apply { putInt(ARG_PAGE, page) }
            dialog.showAllowingStateLoss(fragmentManager, TAG)
        }
    }
}
