package com.melnotia.maimai.module.chatroom.dialog

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Space between the medals of the user card's horizontal medal row (none before the first). */
class MetalItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        outRect.left = if (position > 0) (6 * view.resources.displayMetrics.density).toInt() else 0
    }
}
