/*
 * Declares the lucky-number activity's Retrofit endpoints: three GETs for info, paged records and
 * rank, and three POSTs for bet, extract and roll. Each POST takes a map that becomes the request
 * body. Every method returns an RxJava Observable of HttpResponse. LuckyNumberRequests gets this
 * service from LuckyNumberRetrofitManager and wraps each call in the shared response transformer.
 * Every path starts with a slash, so Retrofit resolves it against the host root rather than under
 * any path in the base URL.
 */
package com.melnotia.maimai.luckynumber.api;

import com.melnotia.maimai.net.model.bj.ActivityRank;
import com.melnotia.maimai.luckynumber.bean.ExtractResult;
import com.melnotia.maimai.luckynumber.bean.LuckyNumberChipResult;
import com.melnotia.maimai.luckynumber.bean.LuckyNumberInfo;
import com.melnotia.maimai.luckynumber.bean.LuckyNumberRecord;
import com.melnotia.maimai.luckynumber.bean.RollResult;
import com.melnotia.maimai.net.http.HttpResponse;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Package-private, so callers outside this package go through the public wrappers in this package.
 */
interface LuckyNumberApiService {

    @GET("/activity/luckyNumber/info")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<LuckyNumberInfo>> getInfo();

    /**
     * page and pageSize are sent as query parameters exactly as given, with no bounds check on the
     * client.
     */
    @GET("/activity/luckyNumber/record")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<List<LuckyNumberRecord>>> getRecords(
            @Query("page") int page,
            @Query("pageSize") int pageSize);

    @GET("/activity/luckyNumber/rank")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<List<ActivityRank>>> getRank();

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/activity/luckyNumber/bet")
    Observable<HttpResponse<LuckyNumberChipResult>> bet(@Body Map<String, Object> params);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/activity/luckyNumber/extract")
    Observable<HttpResponse<ExtractResult>> extract(@Body Map<String, Object> params);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/activity/luckyNumber/roll")
    Observable<HttpResponse<RollResult>> roll(@Body Map<String, Object> params);
}
