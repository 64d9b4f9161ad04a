/*
 * Sends the FlowTask component its setup and teardown actions over the CC component bus. Setup
 * hands over a parent view, and the results of both calls are ignored.
 */
package com.melnotia.maimai.browser

import android.widget.FrameLayout

import androidx.fragment.app.FragmentActivity

import com.billy.cc.core.component.CC

class FlowTaskComponentUtils {
    companion object {
        fun initFlowTask(activity: FragmentActivity?, flowTaskParentView: FrameLayout?) {
            // The parent view, which may be null, is sent as a parameter keyed by the action name
            // "FlowTaskInit".
            CC.obtainBuilder("FlowTaskComponent")
                .setContext(activity)
                .setActionName("FlowTaskInit")
                .addParam("FlowTaskInit", flowTaskParentView)
                .build()
                .call()
        }

        fun clearFlowTask() {
            CC.obtainBuilder("FlowTaskComponent")
                .setActionName("FlowTaskClear")
                .build()
                .call()
        }
    }
}
