/*
 * Retrofit declaration of the Quran room endpoints: a GET for status and POSTs for play, suspend,
 * resume and article search, each POST taking the Map built by QuranApi as its body and every
 * method sending the same Accept header.
 */
package com.melnotia.maimai.quran.api;

import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.quran.bean.QuranArticle;
import com.melnotia.maimai.quran.bean.QuranInfo;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

interface QuranApiService {
    /**
     * Paths start with a slash, so Retrofit resolves them from the host root of the base URL,
     * dropping any path segment the base URL carries.
     */
    @GET("/room/quran/status")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<QuranInfo>> getStatus();

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/quran/play")
    Observable<HttpResponse<Object>> play(@Body Map<String, Object> map);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/quran/suspend")
    Observable<HttpResponse<Object>> suspend(@Body Map<String, Object> map);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/quran/resume")
    Observable<HttpResponse<Object>> resume(@Body Map<String, Object> map);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/quran/article/search")
    Observable<HttpResponse<List<QuranArticle>>> searchArticles(@Body Map<String, Object> map);
}
