package com.melnotia.maimai.ui.recyclerview.snaphelper;

/**
 * Names shared by the gravity snap helpers (see GravitySnapDelegate).
 */
public final class GravitySnapHelper {

    private GravitySnapHelper() {
    }

    /**
     * Told the adapter position of the item a list has snapped to.
     */
    public interface SnapCallback {
        void onSnap(int position);
    }
}
