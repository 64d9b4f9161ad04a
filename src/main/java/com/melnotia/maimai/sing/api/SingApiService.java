/*
 * Declares the HTTP endpoints for song lists, a room's singing queue, music upload and lyrics as a
 * Retrofit interface. It is package-private, so callers reach it through SingNetAgent, which takes
 * the implementation from SingRetrofitManager. Each method sends an Accept header for UTF-8 JSON
 * and returns an RxJava Observable wrapping the payload in HttpResponse.
 */
package com.melnotia.maimai.sing.api;

import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.sing.bean.Jukebox;
import com.melnotia.maimai.sing.bean.SingCountryData;
import com.melnotia.maimai.sing.bean.SingSong;
import com.melnotia.maimai.sing.bean.SongLyrics;
import com.melnotia.maimai.sing.bean.UploadMusicConfig;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

interface SingApiService {
    /**
     * page, pageSize and countryCode arrive unchanged from SingNetAgent as query parameters; the
     * result comes wrapped in SingCountryData, not as the bare list that searchSongs returns.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @GET("/room/ktvsong/getList")
    Observable<HttpResponse<SingCountryData>> getCountrySongs(@Query("page") int page, @Query("pageSize") int pageSize, @Query("countryCode") String countryCode);

    @Headers("Accept:application/json;charset=UTF-8")
    @GET("/room/ktvsong/search")
    Observable<HttpResponse<List<SingSong>>> searchSongs(@Query("page") int page, @Query("pageSize") int pageSize, @Query("word") String word);

    /**
     * The queue-changing calls from here on each POST a map body built in SingNetAgent, keyed
     * trackId except addSong, which uses songId, and each answers with a Jukebox.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/singing/cut")
    Observable<HttpResponse<Jukebox>> cutSong(@Body Map<String, Object> map);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/singing/delete")
    Observable<HttpResponse<Jukebox>> deleteSong(@Body Map<String, Object> map);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/singing/start")
    Observable<HttpResponse<Jukebox>> startSong(@Body Map<String, Object> map);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/singing/play")
    Observable<HttpResponse<Jukebox>> playSong(@Body Map<String, Object> map);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/singing/suspend")
    Observable<HttpResponse<Jukebox>> suspendSong(@Body Map<String, Object> map);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/singing/song")
    Observable<HttpResponse<Jukebox>> addSong(@Body Map<String, Object> map);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/singing/top")
    Observable<HttpResponse<Jukebox>> topSong(@Body Map<String, Object> map);

    /**
     * Sends no parameters at all, so the request names no room or track.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @GET("/room/singing/info")
    Observable<HttpResponse<Jukebox>> getJukebox();

    @Headers("Accept:application/json;charset=UTF-8")
    @GET("/user/upload/music/getConfig")
    Observable<HttpResponse<UploadMusicConfig>> getUploadConfig();

    /**
     * The body carries the six fields set in SingNetAgent.uploadMusic; the response payload is an
     * untyped Object.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/user/upload/music/upload")
    Observable<HttpResponse<Object>> uploadMusic(@Body Map<String, Object> map);

    /**
     * songId travels in the query string, not in a body as the POST calls do.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @GET("/room/singing/lyrics")
    Observable<HttpResponse<SongLyrics>> getLyrics(@Query("songId") long songId);
}
