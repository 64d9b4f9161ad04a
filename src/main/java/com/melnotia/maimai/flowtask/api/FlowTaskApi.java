/*
 * Declares the Retrofit endpoints of the room streak task. There are two GETs that take the room
 * id as a query parameter and one POST that sends a map as its body, and each wraps its bean in an
 * HttpResponse. The interface is package-private, so FlowTaskRequests reaches it through
 * FlowTaskRetrofitManager.
 */
package com.melnotia.maimai.flowtask.api;

import com.melnotia.maimai.flowtask.bean.FlowTaskDetailData;
import com.melnotia.maimai.flowtask.bean.FlowTaskProgress;
import com.melnotia.maimai.flowtask.bean.FlowTaskRewardData;
import com.melnotia.maimai.net.http.HttpResponse;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Room streak task (flow task) endpoints.
 */
interface FlowTaskApi {

    /**
     * A path with a leading "/" is resolved against the host root of the base URL, so any path
     * segment in that base URL is dropped.
     */
    @GET("/activity/flowTask/progress")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<FlowTaskProgress>> getFlowTaskProgress(@Query("roomId") long roomId);

    @GET("/activity/flowTask/detail")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<FlowTaskDetailData>> fetchDetail(@Query("roomId") long roomId);

    /**
     * The map is the whole request body; FlowTaskRequests puts the single key "roomId" in it.
     */
    @POST("/activity/flowTask/reward/draw")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<FlowTaskRewardData>> drawFlowTaskReward(@Body Map<String, Object> params);
}
