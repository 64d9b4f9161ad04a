/*
 * Routes component calls named by action to the shared BigWinnerManager instance: an init with an
 * activity context, then open, close and clear. A success result is sent back for every call.
 */
package com.melnotia.maimai.bigwinner

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult
import com.billy.cc.core.component.IComponent

class BigWinnerComponent : IComponent {
    override fun getName(): String {
        return "BigWinnerComponent"
    }


    override fun onCall(cc: CC?): Boolean {
        val context: Context? = cc?.context
        when (cc?.actionName) {
            "BigWinnerInit" -> {
                if (context is FragmentActivity) {
                    BigWinnerManager.instance.init(context)
                }
            }

            "BigWinnerOpen" -> {
                BigWinnerManager.instance.open()
            }

            "BigWinnerClose" -> {
                BigWinnerManager.instance.closeDialog()
            }

            "BigWinnerClear" -> {
                BigWinnerManager.instance.clear()
            }
        }

        // The result is sent before returning false, so success is reported for any action name,
        // for an unknown one, and for an init whose context is not a FragmentActivity.
        CC.sendCCResult(cc?.callId, CCResult.success())
        return false
    }

    companion object {
        private const val TAG = "${BigWinnerManager.TAG}-BigWinnerComponent"
    }
}
