// Stand-in for the TakePhoto library: only the members this app calls.
package org.devio.takephoto.model;

import android.app.Activity;

/**
 * The activity a TakePhoto call runs in.
 */
public class TContextWrap {
    private final Activity activity;

    private TContextWrap(Activity activity) {
        this.activity = activity;
    }

    public static TContextWrap of(Activity activity) {
        return new TContextWrap(activity);
    }

    public Activity getActivity() {
        return activity;
    }
}
