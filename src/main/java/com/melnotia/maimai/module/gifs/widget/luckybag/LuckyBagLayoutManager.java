/*
 * Lays out gift cells in a three-column grid that fills from the bottom row upward, with each row
 * centred horizontally. onMeasure sizes the RecyclerView itself from the item count and stores
 * rowCount and the measured size. onLayoutChildren reads those stored values, so it relies on
 * measurement having run first. Cells are 180 dp when there is a single item and 80 dp otherwise,
 * matching the sizes LuckyGiftAdapter sets.
 */
package com.melnotia.maimai.module.gifs.widget.luckybag;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melnotia.maimai.common.util.DensityUtil;

class LuckyBagLayoutManager extends RecyclerView.LayoutManager {

  private RecyclerView recyclerView;
  private int columnCount = 3;
  private int rowCount;
  private int spacing;
  private int measuredWidth;
  private int measuredHeight;

  public LuckyBagLayoutManager(RecyclerView recyclerView) {
    this.recyclerView = recyclerView;
    spacing = DensityUtil.dp2px(recyclerView.getContext(), 10);
  }

  @Override
  public RecyclerView.LayoutParams generateDefaultLayoutParams() {
    return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
  }

  @Override
  public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
    final int count = getItemCount();
    final int childSize = DensityUtil.dp2px(recyclerView.getContext(), count == 1 ? 180 : 80);
    // Rounds up, e.g. 7 items gives 2 + 1 = 3 rows.
    rowCount = count / columnCount + (0 == count % columnCount ? 0 : 1);
    // Example with 4 items: 2 rows of 80 dp plus one 10 dp gap gives 170 dp high. The width is 3 ×
    // 80 + 2 × 10 = 260 dp.
    measuredHeight = rowCount * childSize + spacing * (rowCount - 1);
    measuredWidth = columnCount * childSize + spacing * (columnCount - 1);
    setMeasuredDimension(measuredWidth, measuredHeight);
  }

  @Override
  public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
    if (state.isPreLayout()) {
      return;
    }

    detachAndScrapAttachedViews(recycler);

    final int count = getItemCount();
    // top is the bottom edge of the current row; it starts at the bottom of the grid and moves up
    // row by row.
    int top = measuredHeight;
    int left = 0;
    int vIndex = 0;
    for (int row = 0; row < rowCount; row++) {
      // The last row holds the remainder: 7 items give rows of 3, 3 and 1, and 6 items give 3 and
      // 3.
      int columns = (row == (rowCount - 1)) ? (count - columnCount * (rowCount - 1)) : columnCount;
      left = 0;
      for (int col = 0; col < columns; col++) {
        if (vIndex < count) {
          View v = recycler.getViewForPosition(vIndex);
          addView(v);
          measureChildWithMargins(v, 0, 0);
          final int width = getDecoratedMeasuredWidth(v);
          final int height = getDecoratedMeasuredHeight(v);
          // left is 0 only at the first cell of a row, so the centring offset is added once per
          // row. Example: one 80 dp cell in 260 dp starts at (260 − 80) / 2 = 90 dp.
          if (left <= 0) {
            left += (measuredWidth - (width * columns + spacing * (columns - 1))) / 2;
            if (left < 0) {
              left = 0;
            }
          }
          layoutDecorated(v, left, top - height, left + width, top);

          // After a row's last cell, the next row sits one cell height plus spacing higher.
          if (col == columns - 1) {
            top -= height + spacing;
          } else {
            left += width + spacing;
          }

          ++vIndex;
        }
      }
    }
  }
}
