package com.melnotia.maimai.browser

import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.u2bd

class VoteComponentUtils {
    companion object{
        /**
         * Only initVote passes an activity, which may be null; the other calls send just the
         * component name and action.
         */
        fun initVote(activity: FragmentActivity?){
            u2bd.ʻ("VoteComponent")
                .ʻ(activity)
                .ʻ("VoteInit")
                .ʾ().ᵢ()
        }

        fun openVote(){
            u2bd.ʻ("VoteComponent")
                .ʻ("VoteOpen")
                .ʾ().ᵢ()
        }

        fun closeVote(){
            u2bd.ʻ("VoteComponent")
                .ʻ("VoteClose")
                .ʾ().ᵢ()
        }

        fun clearVote(){
            u2bd.ʻ("VoteComponent")
                .ʻ("VoteClear")
                .ʾ().ᵢ()
        }
    }
}
