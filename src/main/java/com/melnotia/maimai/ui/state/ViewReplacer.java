package com.melnotia.maimai.ui.state;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Puts another view (a loading, empty or error layout) in the place of a target view in its
 * parent, with the target's layout params, and puts the target back. Subclasses may override
 * inflateLayout to swap in their own layout for a state.
 */
public class ViewReplacer {

    private final View targetView;
    private View currentView;

    public ViewReplacer(View targetView) {
        this.targetView = targetView;
        this.currentView = targetView;
    }

    public Context getContext() {
        return targetView.getContext();
    }

    public View getTargetView() {
        return targetView;
    }

    public View getCurrentLayout() {
        return currentView;
    }

    /**
     * Inflates a layout for the target's place; it is not attached yet.
     */
    public View inflateLayout(int layoutId) {
        ViewGroup parent = targetView.getParent() instanceof ViewGroup ? (ViewGroup) targetView.getParent() : null;
        return LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
    }

    /**
     * Shows the layout in the target's place.
     */
    public void showLayout(int layoutId) {
        showLayout(inflateLayout(layoutId));
    }

    /**
     * Shows view in the place of what is shown now. A target without a parent is left as it is.
     */
    public void showLayout(View view) {
        if (view == null || view == currentView) {
            return;
        }
        ViewGroup parent = (ViewGroup) currentView.getParent();
        if (parent == null) {
            return;
        }
        int index = parent.indexOfChild(currentView);
        ViewGroup.LayoutParams params = currentView.getLayoutParams();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        parent.removeViewAt(index);
        parent.addView(view, index, params);
        currentView = view;
    }

    /**
     * Puts the target view back.
     */
    public void restore() {
        showLayout(targetView);
    }
}
