package com.melnotia.maimai.module.task;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays the seven sign-in days out as a row of four over a row of three (SignTaskItemDecoration
 * gives the edges of those rows their space). The list does not scroll inside its dialog.
 */
public class SignTaskLayoutManager extends GridLayoutManager {

    public SignTaskLayoutManager(RecyclerView recyclerView) {
        super(recyclerView.getContext(), 12);
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Four days share the first row, the other three the second.
                return position < 4 ? 3 : 4;
            }
        });
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
