/*
 * start checks the activity, puts the ActivityItem into the arguments and shows the dialog with
 * showAllowingStateLoss under a fixed tag. onViewCreated reads the item back and fills the avatar,
 * nickname, topic and start time. Cancel and Enter both close the dialog, and Enter also calls
 * ChatRoomLauncher.enterRoom when item.started is true.
 */
package com.melnotia.maimai.module.tablive

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.dallevex.keke.R
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.module.chatroom.ChatRoomLauncher
import com.melnotia.maimai.net.model.live.ActivityItem
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.utils.DateTimeUtils
import java.util.Date

/**
 * Shown on the home page when the server announces a live activity: its host, topic and start
 * time. "Enter" goes into the activity's room once it has started; before that it only closes.
 */
class LiveEventNotifyDialog : BaseDialog() {

    companion object {
        private const val KEY_ACTIVITY = "activity"

        @JvmStatic
        fun start(activity: FragmentActivity?, item: ActivityItem) {
            // With a null or finishing activity, nothing is created or shown.
            if (activity == null || activity.isFinishing) {
                return
            }
            LiveEventNotifyDialog().apply {
                // The item travels as a Serializable argument, so it is read back in onViewCreated
                // rather than held in a field.
                arguments = Bundle().apply { putSerializable(KEY_ACTIVITY, item) }
            }.showAllowingStateLoss(activity.supportFragmentManager, "LiveEventNotifyDialog")
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_live_event_notify
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without an item, the method returns at once: no view is filled and neither button gets a
        // click listener.
        val item = arguments?.getSerializable(KEY_ACTIVITY) as ActivityItem? ?: return
        // item.user may be null; the avatar URL and nickname are then null, and ic_mine_avatar is
        // passed to GlideUtils along with the URL.
        GlideUtils.loadCenterCropImage(context, view.findViewById<ImageView>(R.id.live_event_avatar), item.user?.avatar, R.drawable.ic_mine_avatar)
        view.findViewById<TextView>(R.id.live_event_name).text = item.user?.nick
        // The start time is converted to milliseconds with 1000L, which makes the product a Long,
        // so it cannot wrap at the Int limit.
        view.findViewById<TextView>(R.id.live_event_topic).text = item.topic
        // startTime is in seconds.
        view.findViewById<TextView>(R.id.live_event_time).text = DateTimeUtils.formatShortDateTime(Date(item.startTime * 1000L))
        view.findViewById<View>(R.id.live_event_cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
        view.findViewById<View>(R.id.live_event_go).setOnClickListener {
            // The dialog is closed before the room is entered. When started is false, this is all
            // that happens.
            dismissAllowingStateLoss()
            if (item.started) {
                ChatRoomLauncher.enterRoom(activity, item.roomId)
            }
        }
    }

    override fun bindMessages(): Boolean {
        return false
    }

    override fun setupLayoutParams(lp: WindowManager.LayoutParams) {
        lp.gravity = Gravity.CENTER
    }
}
