package com.melnotia.maimai.module.main.home2

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.maimai.common.util.ResourceUtils

/**
 * Even gaps between the country cells of the explore page: 6dp around each cell.
 */
class CountrySpacingDecoration : RecyclerView.ItemDecoration() {
    private val space = ResourceUtils.dpToPx(6f)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(space / 2, space / 2, space / 2, space / 2)
    }
}
