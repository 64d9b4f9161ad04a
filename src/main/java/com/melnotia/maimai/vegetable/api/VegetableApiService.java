/*
 * Declares the Retrofit contract for the food activity: GET calls for info, records and rank, and
 * one POST for placing a bet. Every method sends an Accept header asking for a UTF-8 JSON reply.
 * Because each path starts with '/', Retrofit resolves it against the host root of the base URL
 * rather than below any path the base URL carries. The interface is package-private, so code
 * outside this package reaches it through VegetableApi.
 */
package com.melnotia.maimai.vegetable.api;

import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.vegetable.bean.VegetableChipResult;
import com.melnotia.maimai.vegetable.bean.VegetableInfo;
import com.melnotia.maimai.vegetable.bean.VegetableRank;
import com.melnotia.maimai.vegetable.bean.VegetableRecord;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

interface VegetableApiService {
   @Headers({"Accept:application/json;charset=UTF-8"})
   @GET("/activity/food/info/app")
   Observable<HttpResponse<VegetableInfo>> getInfo();

   @Headers({"Accept:application/json;charset=UTF-8"})
   @POST("/activity/food/bet/v2")
   Observable<HttpResponse<VegetableChipResult>> placeBet(@Body Map<String, Object> params);

   @Headers({"Accept:application/json;charset=UTF-8"})
   @GET("/activity/food/record")
   Observable<HttpResponse<List<VegetableRecord>>> getRecords(@Query("page") int page, @Query("pageSize") int pageSize);

   @Headers({"Accept:application/json;charset=UTF-8"})
   @GET("/activity/food/rank")
   Observable<HttpResponse<List<VegetableRank>>> getRank();
}
