/*
 * Retrofit declaration of the luck-wheel HTTP endpoints. Five calls POST a Map as the request
 * body, and two are GETs, one with a roomId query parameter. Every call asks for a JSON response
 * and returns an HttpResponse wrapped in an RxJava Observable. RouletteApiClient is the only code
 * shown that calls it, through the instance built by RouletteRetrofitManager.
 */
package com.melnotia.maimai.roulette.api;

import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.roulette.bean.RouletteInfo;
import com.melnotia.maimai.roulette.bean.RouletteInfoData;
import com.melnotia.maimai.roulette.bean.RouletteRecord;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Headers;
import retrofit2.http.Query;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Package-private, so code outside this package reaches these endpoints through RouletteApiClient.
 * Every path starts with "/", so Retrofit resolves it from the host root of the base URL and not
 * below any path the base URL carries.
 */
interface RouletteApiService {

    /**
     * 创建转盘
     */
    @POST("/activity/game/luckwheel/create")
    @Headers(value = "Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<RouletteInfo>> createLuckWheel(@Body Map<String, Object> body);

    /**
     * 获取转盘
     */
    @GET("/activity/game/luckwheel/get")
    @Headers(value = "Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<RouletteInfoData>> getLuckWheel(@Query("roomId") long roomId);

    /**
     * 取消转盘
     */
    @POST("/activity/game/luckwheel/cancel")
    @Headers(value = "Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<Object>> cancelLuckWheel(@Body Map<String, Object> body);

    /**
     * 开始转盘
     */
    @POST("/activity/game/luckwheel/start")
    @Headers(value = "Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<Object>> startLuckWheel(@Body Map<String, Object> body);

    /**
     * 参与转盘
     */
    @POST("/activity/game/luckwheel/apply")
    @Headers(value = "Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<Object>> applyLuckWheel(@Body Map<String, Object> body);

    /**
     * 离开转盘
     */
    @POST("/activity/game/luckwheel/leave")
    @Headers(value = "Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<Object>> leaveLuckWheel(@Body Map<String, Object> body);

    //转盘记录
    @GET("/activity/game/luckwheel/log")
    @Headers(value = "Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<List<RouletteRecord>>> getLuckWheelLog();
}
