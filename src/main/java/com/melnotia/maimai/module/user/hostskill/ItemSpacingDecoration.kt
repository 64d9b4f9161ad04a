/*
 * Insets every item 10dp left and right and 7dp top and bottom. Neighbours each add their own
 * inset, so side-by-side items end up 20dp apart and stacked ones 14dp apart.
 */
package com.melnotia.maimai.module.user.hostskill

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.maimai.common.utils.dp2px

class ItemSpacingDecoration(private val context: Context?) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        outRect.left = context.dp2px(10F)
        outRect.right = context.dp2px(10F)
        outRect.top = dp2px(7F)
        outRect.bottom = dp2px(7F)
    }
}
