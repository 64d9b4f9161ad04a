/*
 * Binds each article row: the title gets its numeric sequence as a prefix, and a rate indicator is
 * shown only on the row whose article name matches the section that QuranManager reports as
 * playing. The indicator's animation starts when a row's view attaches to the window and stops
 * when it detaches, so only attached rows animate.
 */
package com.melnotia.maimai.quran.adapter

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.quran.QuranManager
import com.melnotia.maimai.quran.R
import com.melnotia.maimai.quran.bean.QuranArticle
import com.melnotia.maimai.ui.widget.AudioRateView
import com.melnotia.maimai.utils.StringUtils

class QuranArticleAdapter() : PTBaseAdapter<QuranArticle, BaseViewHolder>(R.layout.quran_item_article) {

    override fun convert(holder: BaseViewHolder?, item: QuranArticle?) {
        bindArticle(holder, item)
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        holder.getViewOrNull<AudioRateView>(R.id.rateview_item)?.start()
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.getViewOrNull<AudioRateView>(R.id.rateview_item)?.stop()
    }


    protected fun bindArticle(holder: BaseViewHolder?, article: QuranArticle?) {
        // The base adapter binds first, so the title and indicator values set below are written
        // last.
        super.convert(holder, article)

        val articleTv = holder?.getViewOrNull<TextView>(R.id.tv_item_article)
        val audioRate = holder?.getViewOrNull<AudioRateView>(R.id.rateview_item)

        val quranInfo = QuranManager.instance.getQuranInfo()

        // A sequence of "007" is parsed to 7 and gives the title "7.Name". An empty or non-numeric
        // sequence shows the name alone.
        if (!TextUtils.isEmpty(article?.articleSeq) && StringUtils.isNumeric(article?.articleSeq)) {
            articleTv?.text =
                "${Integer.parseInt(article?.articleSeq)}.${article?.articleName}"
        } else {
            articleTv?.text = article?.articleName
        }


        // Show the playback indicator only on the article that is currently playing
        val playArticleName: String? = quranInfo?.playingSection?.articleName
        // TextUtils.equals also matches two nulls, so a nameless row shows the indicator when
        // nothing is playing.
        if (TextUtils.equals(playArticleName, article?.articleName)) {
            audioRate?.visibility = View.VISIBLE
        } else {
            // Both branches set visibility because recycled holders would otherwise keep the
            // previous row's state.
            audioRate?.visibility = View.GONE
        }

    }


}
