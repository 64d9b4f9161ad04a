/*
 * Routes component calls by action name: init, close, open and clear go to the LudoManager
 * session, and the square action opens LudoSquareActivity with 0. Init and square run only when
 * the caller's context is a FragmentActivity and otherwise do nothing.
 */
package com.melnotia.maimai.ludo

import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult
import com.billy.cc.core.component.IComponent
import com.melnotia.maimai.ludo.square.LudoSquareActivity

class LudoComponent: IComponent {
    companion object {
        private const val TAG = "LudoComponent"
    }

    override fun getName(): String {
        return "LudoComponent"
    }

    override fun onCall(cc: CC?): Boolean {
        val context = cc?.context
        when (cc?.actionName) {
            "LudoInit" -> {
                if (context is FragmentActivity) {
                    LudoManager.session().initialize(context)
                }
            }
            "LudoClose" -> {
                LudoManager.session().close()
            }
            "LudoOpen" -> {
                LudoManager.session().open()
            }
            "LudoClear" -> {
                LudoManager.session().clear()
            }
            "LudoSquare" -> {
                if (context is FragmentActivity) {
                    LudoSquareActivity.open(context, 0)
                }
            }
        }
        // A success result is sent for every call, even for unknown or skipped actions, and
        // returning false tells CC that no later asynchronous result will follow.
        CC.sendCCResult(cc?.callId, CCResult.success())
        return false
    }
}
