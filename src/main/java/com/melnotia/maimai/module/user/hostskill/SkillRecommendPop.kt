/*
 * Builds a popup that lists recommended skill names in a two-column, spaced grid. A tap is
 * forwarded to the caller's listener, the grid is rebound and the popup closes itself. The window
 * has a fixed size, takes focus and closes on outside touches; showDropDown anchors it below a
 * view.
 */
package com.melnotia.maimai.module.user.hostskill

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import androidx.core.widget.PopupWindowCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.dallevex.keke.R
import com.melnotia.maimai.common.utils.dp2px

class SkillRecommendPop(context: Context?, nameList: List<String>?, onItemClickListener: OnItemClickListener) : PopupWindow(context) {

    init {
        val conentView = LayoutInflater.from(context).inflate(R.layout.pop_skill_recommend, null)
        val recommendRecyclerView: RecyclerView? = conentView.findViewById(R.id.recommend_rcv)
        val layoutManager = GridLayoutManager(context, 2)
        recommendRecyclerView?.layoutManager = layoutManager
        recommendRecyclerView?.addItemDecoration(ItemSpacingDecoration(context))
        val recommendAdapter = SkillRecommendAdapter(R.layout.item_skill_recommend)
        recommendAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                onItemClickListener.onItemClick(adapter, view, position)
                // Runs after the caller's listener, so any state that listener changed shows when
                // the rows are rebound.
                recommendAdapter.notifyDataSetChanged()
                //关掉弹窗
                conentView.post(object : Runnable {
                    override fun run() {
                        dismiss()
                    }
                })
            }
        })

        recommendAdapter.bindToRecyclerView(recommendRecyclerView)
        recommendAdapter.setNewInstance(nameList?.toMutableList())
        contentView = conentView

        height = context.dp2px(272F)
        width = context.dp2px(367F)

        isFocusable = true
        isOutsideTouchable = true
        // A non-null background is set so that outside touches can dismiss the popup.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun showDropDown(view: View?) {
        view?.let {
            // Does nothing with a null anchor or while already showing; otherwise the popup is
            // placed below the anchor, centred horizontally, with no offset.
            if (!isShowing) {
                PopupWindowCompat.showAsDropDown(this, view, 0, 0,
                        Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
            }
        }
    }
}
