/*
 * Floating magnet view that inflates the big winner float layout into itself when constructed and
 * keeps a lazy id-to-view cache for lookups.
 */
package com.melnotia.maimai.bigwinner.floatview;

import android.content.Context;
import android.view.View;

import com.melnotia.maimai.bigwinner.R;
import com.melnotia.maimai.floatingview.FloatingMagnetView;

import java.util.HashMap;

public final class BigWinFloatInnerView extends FloatingMagnetView {

    public BigWinFloatInnerView(Context context) {
        super(context);
        View.inflate(context, R.layout.bigwin_float_view, this);
    }


    private HashMap _$_findViewCache;

    public View _$_findCachedViewById(int i) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        // A miss, including a cached null, falls through to findViewById, and the result is stored
        // even when it is null.
        View view = (View) _$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            _$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    public void _$_clearFindViewByIdCache() {
        if (_$_findViewCache != null) {
            _$_findViewCache.clear();
        }
    }
}
