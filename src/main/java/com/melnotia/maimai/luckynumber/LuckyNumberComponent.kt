/*
 * Routes CC component calls by action name to the LuckyNumberManager singleton, ignores unknown
 * names, and always answers with a success result.
 */
package com.melnotia.maimai.luckynumber

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult
import com.billy.cc.core.component.IComponent

class LuckyNumberComponent : IComponent {
    companion object {
        private const val TAG = "LuckyNumberComponent"
    }

    override fun onCall(cc: CC?): Boolean {
        val context: Context? = cc?.getContext()
        when (cc?.getActionName()) {
            "LuckyNumberInit" -> {
                // Init is skipped without error when the calling context is not a
                // FragmentActivity, yet success is still reported below.
                if (context is FragmentActivity) {
                    LuckyNumberManager.instance.init(context)
                }
            }
            "LuckyNumberOpen" -> LuckyNumberManager.instance.open()
            "LuckyNumberClear" -> LuckyNumberManager.instance.clear()
            "LuckyNumberClose" -> LuckyNumberManager.instance.close()
        }
        CC.sendCCResult(cc?.getCallId(), CCResult.success())
        // Returning false tells CC that the result was already sent synchronously by the call
        // above.
        return false
    }

    override fun getName(): String {
        return TAG
    }
}
