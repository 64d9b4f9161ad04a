package com.melnotia.maimai.vote.float_;

import android.content.Context;
import android.view.View;

import com.melnotia.maimai.floatingview.FloatingMagnetView;
import com.melnotia.maimai.vote.R;

import java.util.HashMap;

import kotlin.Metadata;

@Metadata(bv = {1, 0, 3}, d1 = {"\u0000\u0012\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0000\n\u0002\u0018\u0002\n\u0002\b\u0002\u0018\u00002\u00020\u0001B\u000f\u0012\b\u0010\u0002\u001a\u0004\u0018\u00010\u0003¢\u0006\u0002\u0010\u0004¨\u0006\u0005"}, d2 = {"Lcom/melnotia/maimai/vote/float/VoteView;", "Lcom/melnotia/maimai/floatingview/FloatingMagnetView;", "context", "Landroid/content/Context;", "(Landroid/content/Context;)V", "vote_kitoliteRelease"}, k = 1, mv = {1, 4, 0})
public final class VoteView extends FloatingMagnetView {
    private HashMap _$_findViewCache;

    public VoteView(Context context) {
        super(context);
        View.inflate(context, R.layout.layout_vote_view, this);
    }

    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }
}
