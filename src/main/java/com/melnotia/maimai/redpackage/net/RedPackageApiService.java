/*
 * Retrofit declaration of the lucky-gold endpoints, two GETs and two POSTs, all sending the Accept
 * header held in DEFAULT_HEADER_ACCEPT.
 */
package com.melnotia.maimai.redpackage.net;

import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.redpackage.bean.LuckyGoldConfig;
import com.melnotia.maimai.redpackage.bean.LuckyGoldPack;
import com.melnotia.maimai.redpackage.bean.LuckyGoldResult;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

interface RedPackageApiService {

    /**
     * Interface fields are implicitly static final, so this String is a compile-time constant and
     * may be used as an annotation value.
     */
    String DEFAULT_HEADER_ACCEPT = "Accept:application/json;charset=UTF-8";

    @Headers(DEFAULT_HEADER_ACCEPT)
    @POST("/activity/luckyGold/send")
    Observable<HttpResponse<String>> send(@Body() Map<String, Object> map);

    @Headers(DEFAULT_HEADER_ACCEPT)
    @GET("/activity/luckyGold/list")
    Observable<HttpResponse<List<LuckyGoldPack>>> listPacks(@Query("roomId") long roomId);

    @Headers(DEFAULT_HEADER_ACCEPT)
    @GET("/activity/luckyGold/config")
    Observable<HttpResponse<LuckyGoldConfig>> getConfig();

    @Headers(DEFAULT_HEADER_ACCEPT)
    @POST("/activity/luckyGold/draw")
    Observable<HttpResponse<LuckyGoldResult>> draw(@Body() Map<String, Object> map);

}
