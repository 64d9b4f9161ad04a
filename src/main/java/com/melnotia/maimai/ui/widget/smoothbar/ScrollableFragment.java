package com.melnotia.maimai.ui.widget.smoothbar;

import android.view.View;

/**
 * A fragment in a pager under SmoothAppBarLayout that hands the bar its scrolling list.
 */
public interface ScrollableFragment {

    View getScrollableView();
}
