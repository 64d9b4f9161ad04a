/*
 * Routes CC calls by action name to the vote singletons and replies to each call with a success
 * result. VoteInit binds the manager to a FragmentActivity, VoteOpen and VoteClear forward to the
 * manager, and VoteRect returns the floating view's visible bounds.
 */
package com.melnotia.maimai.vote

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult
import com.billy.cc.core.component.IComponent
import com.melnotia.maimai.vote.float_.VoteFloatView

class VoteComponent : IComponent {

    companion object {
        private const val TAG = "VoteManager-VoteComponent"
    }

    override fun getName(): String = "VoteComponent"

    override fun onCall(cc: CC?): Boolean {
        val context = cc?.context
        when (cc?.actionName) {
            "VoteInit" -> {
                // Init is skipped when the caller's context is not a FragmentActivity.
                if (context is FragmentActivity) {
                    VoteManager.instance.init(context)
                }
            }

            "VoteOpen" -> {
                VoteManager.instance.open()
            }

            "VoteClose" -> {

            }

            "VoteClear" -> {
                VoteManager.instance.clear()
            }

            "VoteRect" -> {
                val ccResult = CCResult.success()
                // The bounds travel under the key "VoteRect". The method returns true here, after
                // the result has been sent.
                ccResult.addData("VoteRect", VoteFloatView.instance.getVisibleBounds())
                CC.sendCCResult(cc.callId, ccResult)
                return true
            }
        }

        // Every other action, including VoteClose, an unknown name or a null call, replies with
        // success and returns false.
        CC.sendCCResult(cc?.callId, CCResult.success())
        return false
    }
}
