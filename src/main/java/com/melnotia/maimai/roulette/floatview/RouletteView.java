/*
 * Floating magnet view that inflates the roulette layout into itself and keeps a lazily built
 * id-to-view cache over findViewById. getCachedView fills the cache on demand, and initView
 * empties it so later lookups search the hierarchy again.
 */
package com.melnotia.maimai.roulette.floatview;

import android.content.Context;
import android.view.View;

import com.melnotia.maimai.floatingview.FloatingMagnetView;
import com.melnotia.maimai.roulette.R;

import java.util.HashMap;

public final class RouletteView extends FloatingMagnetView {

    public RouletteView(Context context) {
        super(context);
        inflate(context, R.layout.layout_roulette_view, this);
    }

    private HashMap _$_findViewCache;

    /**
     * Returns the cached view for an id, looking it up and storing it on a miss; a null lookup is
     * stored as null, so it is searched again next time.
     */
    public View getCachedView(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(i);
        if (view == null) {
            view = this.findViewById(i);
            this._$_findViewCache.put(i, view);

        }
        return view;
    }

    /**
     * Clears the cache without dropping the map, so views found after a relayout replace stale
     * entries.
     */
    public void initView() {
        HashMap __findViewCache = this._$_findViewCache;
        if (__findViewCache != null) {
            __findViewCache.clear();
        }
    }
}
