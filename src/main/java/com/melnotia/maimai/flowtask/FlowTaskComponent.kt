/*
 * Routes CC calls by action name to the FlowTaskManager singleton: "FlowTaskInit" initializes it
 * with the caller's activity and a FrameLayout parameter, and "FlowTaskClear" clears it. Every
 * branch sends a success result before onCall returns.
 */
package com.melnotia.maimai.flowtask

import android.content.Context
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult
import com.billy.cc.core.component.IComponent

/**
 * 流程任务组件
 * 通过CC调用 Flow任务类中的方法
 */
class FlowTaskComponent : IComponent {
    override fun getName(): String {
        return "FlowTaskComponent"
    }

    override fun onCall(cc: CC?): Boolean {
        val context = cc?.context
        when(cc?.actionName){
            "FlowTaskInit" ->{
                // When the context is not a FragmentActivity, init is skipped but success is still
                // reported.
                if (context is FragmentActivity) {
                    FlowTaskManager.instance
                        .init(context, cc.getParamItem<FrameLayout?>("FlowTaskInit"))
                }
                CC.sendCCResult(cc.callId, CCResult.success())
            }
            "FlowTaskClear" -> {
                FlowTaskManager.instance.clear()
                CC.sendCCResult(cc.callId, CCResult.success())
            }
            else -> {
                // Unknown action names also get a success result.
                CC.sendCCResult(cc?.callId, CCResult.success())
            }
        }
        // False tells CC the result was already sent during this call.
        return false
    }

    companion object{
        private const val TAG = "FlowTaskManager-FlowTaskComponent"
    }
}
