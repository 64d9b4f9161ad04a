/*
 * Shows a drop-down list of CountryData names under an anchor view, with the entry equal to the
 * constructor's selectCountry drawn in highlight colours. A tap passes the click on to the
 * caller's listener, redraws the rows and then closes the popup. The height is fixed when the
 * popup is built, and the width is taken from the anchor when it is shown.
 */
package com.melnotia.maimai.sing.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.widget.PopupWindowCompat
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.sing.R
import com.melnotia.maimai.sing.bean.CountryData

/**
 * 歌曲类型
 */
class SongTypePop(context: Context, selectCountry: CountryData?, songDataList: List<CountryData>?, onItemClickListener: OnItemClickListener) : PopupWindow(context) {

    init {

        val contentView = LayoutInflater.from(context).inflate(R.layout.sing_pop_select_song_type, null)

        // 设置类型列表适配器
        val recyclerView: RecyclerView = contentView.findViewById(R.id.rcv_select_country)
        val listAdapter = object : PTBaseAdapter<CountryData, BaseViewHolder>(R.layout.sing_item_song_type) {
            override fun convert(helper: BaseViewHolder?, country: CountryData?) {
                super.convert(helper, country)
                val songTypeTv: TextView? = helper?.getViewOrNull(R.id.tv_song_type)
                songTypeTv?.text = country?.name

                // Uses equals against the selectCountry captured at construction, so the
                // highlighted row depends only on that value.
                if (country == selectCountry) {
                    songTypeTv?.setTextColor(Color.parseColor("#FF5775"))
                    helper?.itemView?.setBackgroundColor(Color.parseColor("#FFEEEE"))
                } else {
                    songTypeTv?.setTextColor(Color.parseColor("#7B7880"))
                    helper?.itemView?.setBackgroundColor(Color.WHITE)
                }
            }
        }

        listAdapter.setOnItemClickListener { adapter, view, i ->
            onItemClickListener.onItemClick(adapter, view, i)
            listAdapter.notifyDataSetChanged()

            // The dismiss is posted, so it runs after the current click handling has returned
            // instead of inside it.
            contentView.post {
                dismiss()
            }
        }
        listAdapter.bindToRecyclerView(recyclerView)
        listAdapter.setNewInstance(songDataList?.toMutableList())

        this.contentView = contentView
        // Sets 35dp per entry, so 4 entries at a density of 3 give 4 × 105 = 420px. A null list
        // gives a height of 0.
        height = ResourceUtils.dp2px(context, 35f) * (songDataList?.size ?: 0)
        // Together with outside touches and a non-null transparent background, this lets a tap
        // outside the popup close it.
        isFocusable = true
        this.isOutsideTouchable = true
        this.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun showDropDown(view: View?) {
        // Does nothing without an anchor or while the popup is already showing. The popup matches
        // the anchor's measured width and sits 5dp below it.
        if (view != null && !isShowing) {
            this.width = view.measuredWidth
            PopupWindowCompat.showAsDropDown(this, view, 0, ResourceUtils.dp2px(5f), Gravity.START or Gravity.BOTTOM)
        }
    }
}
