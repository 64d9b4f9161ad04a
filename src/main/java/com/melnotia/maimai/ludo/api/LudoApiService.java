/*
 * Declares the ludo game's Retrofit endpoints: one GET for a game's state, seven POSTs that change
 * a game, and three GETs for the hot, daily-rank and star square listings. Each POST takes a map
 * as its request body. Every game endpoint, whether it reads or writes, answers with an
 * HttpResponse wrapping the full LudoInfo. LudoRequests builds the bodies and applies the shared
 * response transformer.
 */
package com.melnotia.maimai.ludo.api;

import com.melnotia.maimai.ludo.bean.LudoHotInfo;
import com.melnotia.maimai.ludo.bean.LudoInfo;
import com.melnotia.maimai.ludo.bean.LudoRankInfo;
import com.melnotia.maimai.ludo.bean.LudoStarInfo;
import com.melnotia.maimai.net.http.HttpResponse;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * In getGameInfo, the gameId argument is sent under the query key roomId, together with source.
 */
interface LudoApiService {

    /**
     * 获取游戏信息
     * @param gameId 房间id
     * @param source 来源
     */
    @GET("/activity/game/ludo/info")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<LudoInfo>> getGameInfo(
        @Query("roomId") long gameId,
        @Query("source") int source
    );

    /**
     * The body keys come from LudoRequests.createGame: roomId, gold and seats.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/activity/game/ludo/create")
    Observable<HttpResponse<LudoInfo>> create(
        @Body Map<String,Object> body
        );

    /**
     * The body carries camp and gameId.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/activity/game/ludo/join")
    Observable<HttpResponse<LudoInfo>> join(
            @Body Map<String,Object> body
    );

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/activity/game/ludo/start")
    Observable<HttpResponse<LudoInfo>> start(
            @Body Map<String,Object> body
    );

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/activity/game/ludo/exit")
    Observable<HttpResponse<LudoInfo>> exit(
            @Body Map<String,Object> body
    );

    /**
     * The body carries gameId and the uid of the player to remove.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/activity/game/ludo/kick")
    Observable<HttpResponse<LudoInfo>> kick(
            @Body Map<String,Object> body
    );

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/activity/game/ludo/close")
    Observable<HttpResponse<LudoInfo>> close(
            @Body Map<String,Object> body
    );

    /**
     * Posted to the two-segment path cancel/auto, with only gameId in the body.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/activity/game/ludo/cancel/auto")
    Observable<HttpResponse<LudoInfo>> cancelAuto(
            @Body Map<String,Object> body
    );

    /**
     * 广场火热
     */
    @GET("/activity/game/ludo/square/hot")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<LudoHotInfo>> getHotSquare();

    /**
     * 广场排行榜
     */
    @GET("/activity/game/ludo/square/rank/daily")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<LudoRankInfo>> getDailyRank();

    /**
     * 广场明星
     */
    @GET("/activity/game/ludo/square/star")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<LudoStarInfo>> getStarSquare();
}
