package com.melnotia.maimai.baijia;

import android.view.View;

import com.melnotia.maimai.bj.R;

import java.util.HashMap;

import kotlin.Metadata;

@Metadata(k = 1, mv = {1, 4, 0}, bv = {1, 0, 3}, d1 = {"\u0000\u001e\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\b\n\u0000\n\u0002\u0010\u0002\n\u0000\n\u0002\u0018\u0002\n\u0000\b&\u0018\u00002\u00020\u0001B\u0005¢\u0006\u0002\u0010\u0002J\b\u0010\u0003\u001a\u00020\u0004H\u0016J\u0012\u0010\u0005\u001a\u00020\u00062\b\u0010\u0007\u001a\u0004\u0018\u00010\bH\u0016¨\u0006\t"}, d2 = {"Lcom/melnotia/maimai/baijia/BottomDialog;", "Lcom/melnotia/maimai/base/BaseDialog;", "()V", "getWidth", "", "setupLayoutParams", "", "lp", "Landroid/view/WindowManager$LayoutParams;", "baijia_kitoliteRelease"})
public abstract class BottomDialog extends com.melnotia.maimai.base.BaseDialog {
    private java.util.HashMap viewCache;
    
    @java.lang.Override()
    public void setupLayoutParams(android.view.WindowManager.LayoutParams lp) {
        if (lp != null) {
            lp.windowAnimations = R.style.DialogBottomShow;
        }
        if (lp != null) {
            lp.gravity = android.view.Gravity.BOTTOM;
        }
    }
    
    @java.lang.Override()
    public int getWidth() {
        return android.view.WindowManager.LayoutParams.MATCH_PARENT;
    }
    
    @java.lang.Override()
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
    
    public android.view.View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
    
    public void clearViewCache() {
        HashMap cache = viewCache;
        if (cache != null) {
            cache.clear();
        }
    }
    
    public BottomDialog() {
        super();
    }
}
