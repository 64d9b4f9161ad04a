/*
 * Binds each recommended skill name to the row's tv_name text view; if the holder is null or the
 * row lacks that view, nothing is set.
 */
package com.melnotia.maimai.module.user.hostskill

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.base.PTBaseAdapter

class SkillRecommendAdapter(layoutResId: Int) : PTBaseAdapter<String, BaseViewHolder>(layoutResId){

    override fun convert(helper: BaseViewHolder?, item: String?) {
        super.convert(helper, item)
        helper?.getViewOrNull<TextView>(R.id.tv_name)?.let {
            it.text = item
        }
    }
}
