package com.melnotia.maimai;

import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.melnotia.maimai.base.BaseDialog;
import com.melnotia.maimai.golddraw.R;

import java.util.HashMap;

import kotlin.Metadata;

@Metadata(k = 1, mv = {1, 4, 0}, bv = {1, 0, 3}, d1 = "\0\u001e\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\b\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\b&\u0018\u00002\u00020\u0001B\u0005\u00a2\u0006\u0002\u0010\u0002J\b\u0010\u0003\u001a\u00020\u0004H\u0016J\u0012\u0010\u0005\u001a\u00020\u00062\b\u0010\u0007\u001a\u0004\u0018\u00010\bH\u0016\u00a8\u0006\t", d2 = {"Lcom/melnotia/maimai/BottomDialog;", "Lcom/melnotia/maimai/base/BaseDialog;", "()V", "getWidth", "", "setupLayoutParams", "", "lp", "Landroid/view/WindowManager$LayoutParams;", "golddraw_release"})
public abstract class BottomDialog extends BaseDialog {
   private HashMap viewCache;

   @Override
   public void setupLayoutParams(WindowManager.LayoutParams lp) {
      if (lp != null) {
         lp.windowAnimations = R.style.DialogBottomShow;
      }

      if (lp != null) {
         lp.gravity = Gravity.BOTTOM;
      }

   }

   @Override
   public int getWidth() {
      return WindowManager.LayoutParams.MATCH_PARENT;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.clearViewCache();
   }

   public View getCachedView(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(id);
      View result;
      if (view == null) {
         result = this.getView();
         if (result == null) {
            return null;
         }

         view = result.findViewById(id);
         this.viewCache.put(id, view);
         result = view;
      } else {
         result = view;
      }

      return result;
   }

   public void clearViewCache() {
      HashMap cache = this.viewCache;
      if (cache != null) {
         cache.clear();
      }

   }
}
