/*
 * Forwards vote actions to the CC component registered as "VoteComponent". Each method builds one
 * request with a fixed action name, runs it synchronously with call(), and ignores the result.
 */
package com.melnotia.maimai.browser

import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.CC

class VoteComponentUtils {
    companion object{
        fun initVote(activity: FragmentActivity?){
            // Only this action carries a context, and the activity is passed on even when it is
            // null.
            CC.obtainBuilder("VoteComponent")
                .setContext(activity)
                .setActionName("VoteInit")
                .build().call()
        }

        fun openVote(){
            CC.obtainBuilder("VoteComponent")
                .setActionName("VoteOpen")
                .build().call()
        }

        fun closeVote(){
            CC.obtainBuilder("VoteComponent")
                .setActionName("VoteClose")
                .build().call()
        }

        fun clearVote(){
            CC.obtainBuilder("VoteComponent")
                .setActionName("VoteClear")
                .build().call()
        }
    }
}
