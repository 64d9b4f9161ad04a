/*
 * Declares the Retrofit endpoints for room votes. There are two JSON POST calls that take a map as
 * the request body, and one GET that takes a room id as a query parameter. Each returns an RxJava
 * Observable of the shared HttpResponse wrapper.
 */
package com.melnotia.maimai.vote.api;

import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.vote.bean.VoteInfo;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * This interface is package-private, and in the shown code it is reached only through
 * VoteRequests.
 */
interface VoteApi {

        //创建投票
        @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/game/vote/create")
        Observable<HttpResponse<Object>> createVote(@Body Map<String, Object> params);


        //结束本次投票
        @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/game/vote/finish")
        Observable<HttpResponse<Object>> finishVote(@Body Map<String, Object> params);

        //获取投票进度信息
    @GET("/room/game/vote/get")
    @Headers("Accept:application/json;charset=UTF-8")
        Observable<HttpResponse<VoteInfo>> getVoteInfo(
            @Query("roomId") long roomId);
}
