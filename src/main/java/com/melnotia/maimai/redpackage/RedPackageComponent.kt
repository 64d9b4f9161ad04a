/*
 * Exposes RedPackageManager operations to the CC component framework: each known action name calls
 * one manager method. Every path sends a success result before returning false, including unknown
 * or missing actions. Returning false after sending tells CC that the result is already delivered.
 */
package com.melnotia.maimai.redpackage

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult
import com.billy.cc.core.component.IComponent

class RedPackageComponent : IComponent {
    companion object {
        private const val TAG = "RedPackageManager-RedPackageComponent"
    }
    /**
     * A null cc gives a null action name, so it falls through to the final send with a null
     * callId.
     */
    override fun onCall(cc: CC?): Boolean {
        val context = cc?.context
        when (cc?.actionName) {
            "RedPackageInit" -> {
                if (context is FragmentActivity) {
                    // Init runs only when the caller's context is a FragmentActivity, with the
                    // container ViewGroup passed under the "RedPackageInit" key, but success is
                    // reported in either case.
                    RedPackageManager.instance.init(context,cc.getParamItem<ViewGroup>("RedPackageInit"))
                }
                CC.sendCCResult(cc.callId, CCResult.success())
                return false
            }
            "RedPackageCreate" -> {
                RedPackageManager.instance.createRedPackage()
                CC.sendCCResult(cc.callId, CCResult.success())
                return false
            }
            "RedPackageOpen" -> {
                RedPackageManager.instance.openRedPackage()
                CC.sendCCResult(cc.callId, CCResult.success())
                return false
            }
            "RedPackageClear" -> {
                    RedPackageManager.instance.clear()
                CC.sendCCResult(cc.callId, CCResult.success())
                return false
            }
        }
        // Unmatched action names are still answered with success, so callers never wait.
        CC.sendCCResult(cc?.callId, CCResult.success())
        return false
    }

    /**
     * CC routes calls to this component by this name.
     */
    override fun getName(): String = "RedPackageComponent"

}
