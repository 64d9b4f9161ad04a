package com.melnotia.maimai.vegetable.widget;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Lays out the vegetable board: its items in rows of four.
 */
public class VegetableLayoutManager extends GridLayoutManager {
    public static final int SPAN_COUNT = 4;

    public VegetableLayoutManager(Context context) {
        super(context, SPAN_COUNT);
    }
}
