/*
 * Exposes the food activity endpoints as static calls that return RxJava Observables. Each call
 * gets the Retrofit service from the VegetableManager singleton, invokes the matching
 * VegetableApiService method and composes ResponseTransformer.responseTransformer() onto the
 * stream before returning it.
 */
package com.melnotia.maimai.vegetable.api;

import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.utils.ResponseTransformer;
import com.melnotia.maimai.vegetable.bean.VegetableChipResult;
import com.melnotia.maimai.vegetable.bean.VegetableInfo;
import com.melnotia.maimai.vegetable.bean.VegetableRank;
import com.melnotia.maimai.vegetable.bean.VegetableRecord;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VegetableApi {
   /**
    * Looked up on every call rather than kept in a field, so each request uses whatever service
    * the singleton currently provides.
    */
   private static VegetableApiService getApiService() {
      return VegetableManager.getInstance().getApiService();
   }

   public static Observable<HttpResponse<VegetableInfo>> getInfo() {
      return getApiService().getInfo().compose(ResponseTransformer.responseTransformer());
   }

   public static Observable<HttpResponse<VegetableChipResult>> placeBet(int foodId, int amount) {
      // Both values travel in the request body map under the keys "amount" and "foodId"; a bet of
      // 5 on food 3 sends amount=5 and foodId=3.
      Map<String, Object> params = new HashMap<>();
      params.put("amount", amount);
      params.put("foodId", foodId);
      return getApiService().placeBet(params).compose(ResponseTransformer.responseTransformer());
   }

   /**
    * The page and pageSize values go straight into the query string; no range check is made here.
    */
   public static Observable<HttpResponse<List<VegetableRecord>>> getRecords(int page, int pageSize) {
      return getApiService().getRecords(page, pageSize).compose(ResponseTransformer.responseTransformer());
   }

   public static Observable<HttpResponse<List<VegetableRank>>> getRank() {
      return getApiService().getRank().compose(ResponseTransformer.responseTransformer());
   }
}
