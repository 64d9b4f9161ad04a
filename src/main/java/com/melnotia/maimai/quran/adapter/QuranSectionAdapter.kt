package com.melnotia.maimai.quran.adapter

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.quran.QuranManager
import com.melnotia.maimai.quran.R
import com.melnotia.maimai.quran.bean.Section
import com.melnotia.maimai.quran.widget.SectionDownloadLayout

/**
 * The sections of one article: number and text, and the download / play button of each; the
 * section playing is shown in the highlight colour.
 */
class QuranSectionAdapter : PTBaseAdapter<Section, BaseViewHolder>(R.layout.quran_item_section) {

    override fun convert(holder: BaseViewHolder?, item: Section?) {
        super.convert(holder, item)
        val sectionTv = holder?.getViewOrNull<TextView>(R.id.tv_item_section)
        sectionTv?.text = "${item?.sectionNum}. ${item?.content ?: ""}"
        sectionTv?.setTextColor(if (QuranManager.instance.isPlaying(item)) Color.parseColor("#44D7A3") else Color.BLACK)
        holder?.getViewOrNull<SectionDownloadLayout>(R.id.layout_item_download)?.init(item)
    }
}
