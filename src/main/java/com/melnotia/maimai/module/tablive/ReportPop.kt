package com.melnotia.maimai.module.tablive

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.dallevex.keke.R
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.net.model.live.ActivityItem
import com.melnotia.maimai.oversea.ui.ReportActivity

/**
 * The "more" menu of an activity in the Live lists: one entry that opens the report screen for
 * the activity and its host.
 */
class ReportPop(private val activity: Activity?, private val item: ActivityItem) :
        PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {

    companion object {
        /** Report type of an activity (1 room, 2 user, 3 chat). */
        const val REPORT_TYPE_ACTIVITY = 4
    }

    init {
        val padding = ResourceUtils.dpToPx(activity, 12f)
        val reportView = TextView(activity)
        reportView.setText(R.string.report)
        reportView.setTextColor(Color.BLACK)
        reportView.gravity = Gravity.CENTER
        reportView.setPadding(padding * 2, padding, padding * 2, padding)
        reportView.setOnClickListener {
            dismiss()
            ReportActivity.navToReport(activity, REPORT_TYPE_ACTIVITY, item.user?.uid ?: 0L, item.activityId)
        }
        contentView = reportView
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
        isOutsideTouchable = true
        isFocusable = true
    }

    /**
     * Shows the menu below the anchor, its right edge on the anchor's right edge.
     */
    fun showAtAnchor(anchor: View) {
        if (activity == null || activity.isFinishing) {
            return
        }
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        showAsDropDown(anchor, anchor.width - contentView.measuredWidth, 0)
    }
}
