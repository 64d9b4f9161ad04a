package com.melnotia.maimai.ui.widget.flowTagLayout;

import java.util.List;

/**
 * Told the positions of the checked tags, in order, after each tap.
 */
public interface OnTagSelectListener {
    void onTagSelect(FlowTagLayout parent, List<Integer> selectedList);
}
