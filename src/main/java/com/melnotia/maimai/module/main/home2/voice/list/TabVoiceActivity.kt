/*
 * Shows the voice list screen by putting a new TabVoiceFragment into this activity's layout. The
 * static start method builds the launch intent, getLayoutId supplies the layout holding the
 * layout_voice_fragment container, and onCreate fills that container after super.onCreate has run.
 */
package com.melnotia.maimai.module.main.home2.voice.list

import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle

import com.dallevex.keke.R
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.ui.StatusBarUtils

class TabVoiceActivity : BaseActivity() {


    companion object {
        /**
         * A null context starts nothing. An Application context has no task of its own, so
         * FLAG_ACTIVITY_NEW_TASK is added, which Android requires when launching from outside an
         * activity.
         */
        fun start( context: Context?) {
            val intent = Intent(context,TabVoiceActivity::class.java)
            if(context is Application){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context?.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_voice
    }

    /**
     * This calls findViewById, so comm_title_ll must already be in the inflated layout by the time
     * this runs.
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
        val frameLayout = TabVoiceFragment()

        val fragmentManager = supportFragmentManager.beginTransaction()
        fragmentManager.replace(R.id.layout_voice_fragment,frameLayout,"TabVoiceFragment")
        // commitAllowingStateLoss lets the commit go through even after state was saved, but the
        // change can then be lost on restore. On recreation, onCreate replaces any restored
        // fragment with a fresh one under the same tag.
        fragmentManager.commitAllowingStateLoss()
    }
}
