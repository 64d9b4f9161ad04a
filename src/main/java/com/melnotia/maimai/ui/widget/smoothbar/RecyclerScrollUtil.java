package com.melnotia.maimai.ui.widget.smoothbar;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Where a RecyclerView's content stands. A missing list counts as at both ends.
 */
public class RecyclerScrollUtil {

    /**
     * True when the list cannot scroll up any further: its first item is fully shown.
     */
    public static boolean reachedTop(RecyclerView recyclerView) {
        return recyclerView == null || !recyclerView.canScrollVertically(-1);
    }

    /**
     * True when the list cannot scroll down any further: its last item is fully shown.
     */
    public static boolean reachedBottom(RecyclerView recyclerView) {
        return recyclerView == null || !recyclerView.canScrollVertically(1);
    }
}
