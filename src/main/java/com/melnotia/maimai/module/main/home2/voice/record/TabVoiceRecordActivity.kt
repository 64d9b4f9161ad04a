/*
 * Shows the voice recording screen by putting a new TabVoiceRecorderFragment into this activity's
 * layout. The static start method builds the launch intent, getLayoutId supplies the layout whose
 * layout_voice_fragment container is filled, and onCreate does the replace after super.onCreate.
 */
package com.melnotia.maimai.module.main.home2.voice.record

import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle

import com.dallevex.keke.R
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.ui.StatusBarUtils

class TabVoiceRecordActivity : BaseActivity() {


    companion object {
        /**
         * A null context launches nothing. An Application context has no task, so
         * FLAG_ACTIVITY_NEW_TASK is added before starting.
         */
        fun start(context: Context?) {
            val intent = Intent(context, TabVoiceRecordActivity::class.java)
            if (context is Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context?.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_voice_record
    }

    /**
     * The title view must already be inflated because findViewById is called here.
     */
    override fun useImmersionMode(): Boolean {
        StatusBarUtils.setStatusBarColor(
            this,
            Color.parseColor("#262250"), findViewById(R.id.comm_title_ll)
        )
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val frameLayout = TabVoiceRecorderFragment()

        val fragmentManager = supportFragmentManager.beginTransaction()
        fragmentManager.replace(R.id.layout_voice_fragment, frameLayout, "TabVoiceRecorderFragment")
        // The commit is allowed after state saving and may be dropped on restore. Each onCreate
        // swaps in a new fragment instance tagged TabVoiceRecorderFragment.
        fragmentManager.commitAllowingStateLoss()
    }

}
