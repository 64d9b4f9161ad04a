package com.melnotia.maimai.ui.widget.flowTagLayout;

/**
 * Adapter of a FlowTagLayout: says which tags start checked.
 */
public interface FlowTagAdapter {
    boolean isChecked(int position);
}
