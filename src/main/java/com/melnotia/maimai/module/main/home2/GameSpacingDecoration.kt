package com.melnotia.maimai.module.main.home2

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.maimai.common.util.ResourceUtils

/**
 * Even gaps between the game cells of the explore page: 8dp around each cell.
 */
class GameSpacingDecoration : RecyclerView.ItemDecoration() {
    private val space = ResourceUtils.dpToPx(8f)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(space / 2, space / 2, space / 2, space / 2)
    }
}
