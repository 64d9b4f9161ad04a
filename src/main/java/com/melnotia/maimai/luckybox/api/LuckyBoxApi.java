/*
 * Retrofit endpoints for lucky boxes: a POST whose body is a parameter map and a GET keyed by room
 * id, each emitting a wrapped HttpResponse.
 */
package com.melnotia.maimai.luckybox.api;

import com.melnotia.maimai.luckybox.bean.LuckyBoxInfo;
import com.melnotia.maimai.luckybox.bean.LuckyBoxRewardResult;
import com.melnotia.maimai.net.http.HttpResponse;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Headers;
import retrofit2.http.Query;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

interface LuckyBoxApi {

    /**
     * The leading slash makes Retrofit resolve this path from the host root, so any path segment
     * in the base URL is dropped.
     */
    @POST("/wallet/luckyBox/reward/query")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<LuckyBoxRewardResult>>
    queryRewardResult( @Body Map<String, Object> params);

    @GET("/wallet/luckyBox/info")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<LuckyBoxInfo>>
    getLuckyBoxInfo(@Query("roomId") long roomId);


}
