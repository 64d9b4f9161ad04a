package com.melnotia.maimai.module.chatroom.rank.home

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseObserver
import com.melnotia.maimai.module.chatroom.rank.RankUtils
import com.melnotia.maimai.net.model.rank.RankingConfig

/**
 * The rank strip on the home page: one row per ranking (wealth, charm, CP, ...) from
 * [RankUtils], showing one row at a time and scrolling to the next every few seconds while the
 * timer runs.
 */
class HomeRankView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        RecyclerView(context, attrs, defStyleAttr) {

    private val rankAdapter = HomeRankAdapter()
    private val handler = Handler(Looper.getMainLooper())
    private var position = 0
    private var running = false

    private val scrollTask = object : Runnable {
        override fun run() {
            val count = rankAdapter.data.size
            if (count > 1) {
                position = (position + 1) % count
                if (position == 0) scrollToPosition(0) else smoothScrollToPosition(position)
            }
            if (running) handler.postDelayed(this, SCROLL_INTERVAL_MS)
        }
    }

    init {
        layoutManager = HomeRankLayoutManager(context)
        setAdapter(rankAdapter)
        // Rows are moved by the timer only.
        isNestedScrollingEnabled = false
    }

    /** Reloads the rankings (from the cache when it has them) and shows them from the first row. */
    fun notifyUpdateRank() {
        RankUtils.getData(object : BaseObserver<List<RankingConfig>>() {
            override fun onSuccess(configs: List<RankingConfig>?) {
                rankAdapter.setList(configs)
                position = 0
                scrollToPosition(0)
            }

            override fun onFailure(e: BaseException?) {
            }
        })
    }

    fun startTimerTask() {
        if (running) return
        running = true
        handler.postDelayed(scrollTask, SCROLL_INTERVAL_MS)
    }

    fun pauseTimerTask() {
        running = false
        handler.removeCallbacks(scrollTask)
    }

    override fun onDetachedFromWindow() {
        pauseTimerTask()
        super.onDetachedFromWindow()
    }

    override fun onInterceptTouchEvent(e: android.view.MotionEvent?): Boolean {
        // Taps go to the view's own click listener, which opens the rank page.
        return true
    }

    override fun onTouchEvent(e: android.view.MotionEvent?): Boolean {
        if (e?.action == android.view.MotionEvent.ACTION_UP) performClick()
        return true
    }

    companion object {
        private const val SCROLL_INTERVAL_MS = 3000L
    }
}
