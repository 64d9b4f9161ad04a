/*
 * Holds one lazily created Retrofit manager for the food activity, built on the shared API URL.
 * Double-checked locking on lock ensures only one instance is built, and volatile on instance lets
 * other threads see the finished object.
 */
package com.melnotia.maimai.vegetable.api;

import com.melnotia.maimai.UrlConfig;
import com.melnotia.maimai.net.http.BaseRetrofitManager;

import java.io.File;

public class VegetableManager extends BaseRetrofitManager<VegetableApiService> {
   private static final Object lock = new Object();
   private static volatile VegetableManager instance;

   public static VegetableManager getInstance() {
      if (instance == null) {
         synchronized(lock) {
            if (instance == null) {
               String apiUrl = UrlConfig.UrlStrings.apiUrl;
               String url = apiUrl;
               // Retrofit needs a base URL that ends in a separator, so "api" becomes "api/"; on
               // Android File.separator is "/".
               if (!url.endsWith(File.separator)) {
                  url = apiUrl + File.separator;
               }

               VegetableManager.instance = new VegetableManager(url);
            }
         }
      }

      return instance;
   }

   VegetableManager(String baseUrl) {
      super(baseUrl);
   }
}
