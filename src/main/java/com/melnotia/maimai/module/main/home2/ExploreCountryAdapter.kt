/*
 * The selection is held only in selectCountry. setSelectCountry stores it and redraws every row,
 * and convert marks a row when its item equals that country. A null item is never marked, even
 * when nothing is selected.
 */
package com.melnotia.maimai.module.main.home2

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.net.model.home.HomeCountry
import com.melnotia.maimai.ui.glide.GlideUtils

/**
 * The countries on the explore page, as flag and name; the selected one, whose rooms are listed
 * below, is highlighted.
 */
class ExploreCountryAdapter : PTBaseAdapter<HomeCountry, BaseViewHolder>(R.layout.item_explore_country) {

    private var selectCountry: HomeCountry? = null

    fun getSelectCountry(): HomeCountry? {
        return selectCountry
    }

    fun setSelectCountry(country: HomeCountry?) {
        selectCountry = country
        // Every row is redrawn, so both the old and the new choice get their look updated.
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder?, item: HomeCountry?) {
        super.convert(helper, item)
        GlideUtils.loadImage(context, helper?.getViewOrNull<ImageView>(R.id.iv_explore_country_icon), item?.icon)
        val name = helper?.getViewOrNull<TextView>(R.id.tv_explore_country_name)
        name?.text = item?.name
        val selected = item != null && item == selectCountry
        // Sets the row's selected state, which state-based drawables on the row can follow.
        helper?.itemView?.isSelected = selected
        // Both colours are set on every bind, so a recycled row that was selected goes back to
        // white.
        name?.setTextColor(if (selected) Color.parseColor("#FF04DEC8") else Color.WHITE)
    }
}
