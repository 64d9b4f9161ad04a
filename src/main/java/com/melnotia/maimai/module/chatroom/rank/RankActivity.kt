/*
 * Fills a list backed by HomeRankAdapter, the adapter the home page rank strip also uses, with one
 * RankUtils.getData call made in onCreate. A failed load only shows the error message as a toast.
 * start opens the page from any context.
 */
package com.melnotia.maimai.module.chatroom.rank

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dallevex.keke.R
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseObserver
import com.melnotia.maimai.module.chatroom.rank.home.HomeRankAdapter
import com.melnotia.maimai.net.model.rank.RankingConfig
import com.melnotia.maimai.utils.ToastUtils

/**
 * All rankings (wealth, charm, CP, family, ...) with their leading users, freshly loaded from
 * the server each time the page opens.
 */
class RankActivity : BaseActivity() {

    private val adapter = HomeRankAdapter()

    override fun getLayoutId(): Int = R.layout.activity_rank

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = findViewById<RecyclerView>(R.id.rank_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        RankUtils.getData(object : BaseObserver<List<RankingConfig>>() {
            override fun onSuccess(configs: List<RankingConfig>?) {
                adapter.setList(configs)
            }

            override fun onFailure(e: BaseException?) {
                // A null exception or message passes null to the toast helper.
                ToastUtils.showToast(e?.message)
            }
        }, true)
    }

    companion object {
        @JvmStatic
        fun start(context: Context?) {
            if (context == null) return
            val intent = Intent(context, RankActivity::class.java)
            // Starting an activity from a context that is not an activity, such as the
            // application, needs FLAG_ACTIVITY_NEW_TASK, or Android throws.
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }
}
