/*
 * Retrofit endpoint declarations for PK games: paging through the game list, creating a game,
 * accepting one, and in v2 also starting directly and leaving. Every path starts with a slash, so
 * Retrofit resolves it from the host root of the base URL and drops any path the base URL carries.
 * Request bodies are plain string maps, which PKRequests fills with the field names each endpoint
 * expects.
 */
package com.melnotia.maimai.pk.net;

import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.model.pk.GameInfo;
import com.melnotia.maimai.net.model.pk.GameInfoWrapper;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Query;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * PK room endpoints. Every method asks for JSON and yields an HttpResponse inside Observable.
 * PKRequests builds the parameter maps.
 */
public interface PKRequest {

    /**
     * Older list endpoint; page and size go only into the query string, not a body.
     */
    @GET("/room/game/pk/list/v2")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<GameInfoWrapper>> pklist(@Query("page") int page, @Query("size") int size);

    /**
     * Body keys sent by PKRequests are giftId, type and giftCondition.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/game/pk/start")
    Observable<HttpResponse<GameInfo>> startPk(@Body Map<String, String> params);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/game/pk/accept")
    Observable<HttpResponse<GameInfo>> acceptPk(@Body Map<String, String> params);

    // v2

    @GET("/room/game/pk/v2/list")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<GameInfoWrapper>> pklistV2(@Query("page") int page, @Query("size") int size);

    /**
     * Same keys as the older start call plus minutes.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/game/pk/v2/create")
    Observable<HttpResponse<GameInfo>> startPkV2(@Body Map<String, String> params);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/game/pk/v2/accept")
    Observable<HttpResponse<GameInfo>> acceptPkV2(@Body Map<String, String> params);

    /**
     * Body holds only gameId.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/game/pk/v2/start")
    Observable<HttpResponse<GameInfo>> playPkV2(@Body Map<String, String> params); // 直接开始

    /**
     * Body holds gameId and targetId.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/game/pk/v2/leave")
    Observable<HttpResponse<GameInfo>> playLeaveV2(@Body Map<String, String> params); // 逃离
}
