package com.melnotia.maimai.ludo.floatview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnotia.maimai.floatingview.FloatingMagnetView;
import com.melnotia.maimai.ludo.R;

import java.util.HashMap;

import kotlin.Metadata;

@Metadata(
   mv = {1, 4, 0},
   bv = {1, 0, 3},
   k = 1,
   d1 = {"\u0000\u0012\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0000\n\u0002\u0018\u0002\n\u0002\b\u0002\u0018\u00002\u00020\u0001B\u000f\u0012\b\u0010\u0002\u001a\u0004\u0018\u00010\u0003¢\u0006\u0002\u0010\u0004¨\u0006\u0005"},
   d2 = {"Lcom/melnotia/maimai/ludo/floatview/LudoFloatInnerView;", "Lcom/melnotia/maimai/floatingview/FloatingMagnetView;", "context", "Landroid/content/Context;", "(Landroid/content/Context;)V", "ludo_kitoliteRelease"}
)
public final class LudoFloatInnerView extends FloatingMagnetView {
   private HashMap viewCache;

   public LudoFloatInnerView(Context context) {
      super(context);
      View.inflate(context, R.layout.ludo_float, (ViewGroup)this);
   }

   // Looks up a child view by id, caching the result
   public View getCachedView(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View cachedView = (View)this.viewCache.get(id);
      View view = cachedView;
      if (cachedView == null) {
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   public void clearViewCache() {
      HashMap cache = this.viewCache;
      if(cache!=null){
         cache.clear();
      }
   }
}
