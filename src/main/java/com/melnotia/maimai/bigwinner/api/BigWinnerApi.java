/*
 * Declares the Retrofit endpoints of the big winner game: a GET for the current game info, POSTs
 * to create, cancel, start, apply to and leave a game, and GETs for the play log and the rank
 * list. Each call returns an RxJava Observable of an HttpResponse wrapper around its payload, and
 * every POST sends its arguments as a map in the request body.
 */
package com.melnotia.maimai.bigwinner.api;

import com.melnotia.maimai.bigwinner.bean.BigWinnerGame;
import com.melnotia.maimai.bigwinner.bean.BigWinnerInfo;
import com.melnotia.maimai.bigwinner.bean.BigWinnerRank;
import com.melnotia.maimai.bigwinner.bean.BigWinnerRecord;
import com.melnotia.maimai.net.http.HttpResponse;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 *大奖赛接口
 */

interface BigWinnerApi {

    /**
     * Paths begin with a slash, so Retrofit resolves them against the host root and drops any path
     * part of the base URL.
     */
    @GET("/activity/game/bigwinner/get")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<BigWinnerInfo>> getBigWinnerInfo();

    @POST("/activity/game/bigwinner/create")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<BigWinnerGame>> createGame(@Body Map<String, Object> params);

    /**
     * Cancel, start, apply and leave return no typed payload, so their data is declared as Object.
     */
    @POST("/activity/game/bigwinner/cancel")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<Object>> cancelGame(@Body Map<String, Object> params);

    @POST("/activity/game/bigwinner/start")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<Object>> startGame(@Body Map<String, Object> params);

    @POST("/activity/game/bigwinner/apply")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<Object>> applyGame(@Body Map<String, Object> params);

    @POST("/activity/game/bigwinner/leave")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<Object>> leaveGame(@Body Map<String, Object> params);

    @GET("/activity/game/bigwinner/log")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<List<BigWinnerRecord>>> getRecords();

    @GET("/activity/game/bigwinner/rank")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<List<BigWinnerRank>>> getRank();
}
