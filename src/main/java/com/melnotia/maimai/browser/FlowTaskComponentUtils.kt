package com.melnotia.maimai.browser

import android.widget.FrameLayout

import androidx.fragment.app.FragmentActivity

import com.billy.cc.core.component.u2bd

/**
 * Only init and clear exist here. Init passes the activity and the parent view, under a key equal
 * to its action string.
 */
class FlowTaskComponentUtils {
    companion object {
        fun initFlowTask(activity: FragmentActivity?, flowTaskParentView: FrameLayout?) {
            u2bd.ʻ("FlowTaskComponent")
                .ʻ(activity)
                .ʻ("FlowTaskInit")
                .ʻ("FlowTaskInit", flowTaskParentView)
                .ʾ()
                .ᵢ()
        }

        fun clearFlowTask() {
            u2bd.ʻ("FlowTaskComponent")
                .ʻ("FlowTaskClear")
                .ʾ()
                .ᵢ()
        }
    }
}
