/*
 * Routes component calls by action name to the shared DiceManager, then sends a success result for
 * every call, including unknown or null actions, and returns false because the result has already
 * been sent.
 */
package com.melnotia.maimai.dice

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult
import com.billy.cc.core.component.IComponent

class DiceComponent : IComponent {

    override fun getName(): String {
        return "DiceComponent"
    }

    override fun onCall(cc: CC?): Boolean {
        val context: Context? = cc?.context
        when (cc?.actionName) {
            "DiceInit" -> {
                // Any other context, including null, skips init, so the manager keeps no activity
                // and a later open returns early.
                if (context is FragmentActivity) {
                    DiceManager.instance.init(context)
                }
            }
            "DiceOpen" -> {
                DiceManager.instance.open()
            }
            "DiceClear" -> {
                DiceManager.instance.clear()
            }
            "DiceClose" -> {
                DiceManager.instance.close()
            }
        }
        CC.sendCCResult(cc?.callId, CCResult.success())
        return false
    }

    companion object {
        private const val TAG = "DiceManager-DiceComponent"
    }
}
