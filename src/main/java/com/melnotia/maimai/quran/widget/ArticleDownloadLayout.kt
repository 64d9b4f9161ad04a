/*
 * Each constructor inflates the same layout, but nothing is shown or clickable until setArticle
 * runs. setArticle finds the child views, stores the article and installs the click handler. A
 * click only shows a toast if any section of the article is already downloading, starts at once on
 * Wi-Fi, and otherwise asks for confirmation in a PTPowerDialog before downloading. Subscribing to
 * events is tied to window attach and detach, so a view that is off screen gets no updates.
 */
package com.melnotia.maimai.quran.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.NetworkUtils
import com.melnotia.maimai.common.app.AppContext
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.quran.R
import com.melnotia.maimai.quran.bean.QuranArticle
import com.melnotia.maimai.quran.download.DownloadManager
import com.melnotia.maimai.quran.event.ArticleDownloadEvent
import com.melnotia.maimai.utils.ToastUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The button that downloads every section of an article at once, with the share of sections
 * already downloaded. It redraws itself on ArticleDownloadEvent while attached to a window.
 */
class ArticleDownloadLayout : FrameLayout {
    /**
     * Looked up in setArticle, so update does nothing before that call.
     */
    private var progressView: RectProgressView? = null
    private var textView: TextView? = null
    private var article: QuranArticle? = null

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.quran_layout_down_article, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.quran_layout_down_article, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.quran_layout_down_article, this)
    }

    /**
     * Can be called again when the view is reused for another article. The click handler reads
     * this.article when clicked, so it always acts on the latest one.
     */
    fun setArticle(article: QuranArticle?) {
        progressView = findViewById(R.id.progress_download)
        textView = findViewById(R.id.tv_pack_download)
        this.article = article
        update()
        setOnClickListener {
            val current = this.article ?: return@setOnClickListener
            if (DownloadManager.getInstance().isArticleDownloading(current)) {
                ToastUtils.showToast(R.string.downloading)
            } else if (NetworkUtils.isWifiConnected()) {
                DownloadManager.getInstance().downloadArticle(current)
                ToastUtils.showToast(R.string.downloading)
            } else {
                PTPowerDialog.builder(AppContext.getActivity(context) as FragmentActivity?)
                        .content(R.string.song_will_download_if_confirm)
                        .cancel(R.string.cancel)
                        .sure(R.string.ok) {
                            DownloadManager.getInstance().downloadArticle(current)
                            ToastUtils.showToast(R.string.downloading)
                        }
                        .show()
            }
        }
    }

    private fun update() {
        val manager = DownloadManager.getInstance()
        // Shows "downloading" while any section of the article is in flight, whichever screen
        // started it.
        textView?.setText(if (manager.isArticleDownloading(article)) R.string.downloading else R.string.download_now)
        // The bar shows the share of section files on disk: 2 of 5 gives 40.
        progressView?.setProgress(Color.parseColor("#44D7A3"), manager.getArticleProgress(article))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadUpdate(downloadEvent: ArticleDownloadEvent) {
        // Events for other articles are ignored, and so is every event while no article is set.
        if (article != null && article == downloadEvent.article) {
            update()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registered on attach and unregistered on detach, so the subscription follows the view's
        // time on screen.
        EventBusHelper.registerMessageReceiver(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBusHelper.unregisterMessageReceiver(this)
    }
}
