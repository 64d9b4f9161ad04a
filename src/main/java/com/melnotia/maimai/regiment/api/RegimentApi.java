/*
 * Retrofit service for fans club calls, built by RegimentRetrofitManager and wrapped by
 * RegimentRequests. Every method returns an RxJava Observable of HttpResponse and asks for a JSON
 * reply. Reads pass their arguments as query parameters, while writes send a map as the request
 * body through Retrofit's converter.
 */
package com.melnotia.maimai.regiment.api;

import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.regiment.bean.FansGroup;
import com.melnotia.maimai.regiment.bean.MemberRankInfo;
import com.melnotia.maimai.regiment.bean.MyRegimentInfo;
import com.melnotia.maimai.regiment.bean.RegimentConfig;
import com.melnotia.maimai.regiment.bean.RegimentInfo;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Fans club (regiment) endpoints.
 */
interface RegimentApi {

    /**
     * Paths start with "/", so Retrofit resolves them against the host root and drops any path
     * part of the base URL.
     */
    @GET("/activity/fansGroup/my")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<MyRegimentInfo>> getMyRegimentInfo();

    @GET("/activity/fansGroup/guard/list")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<List<FansGroup>>> getGroupList(@Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * hostUid names whose club is returned.
     */
    @GET("/activity/fansGroup/info")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<RegimentInfo>> getRegimentInfo(@Query("hostUid") long hostUid);

    @GET("/activity/fansGroup/config")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<RegimentConfig>> getRegimentConfig();

    /**
     * type picks the ranking period and hostUid names the club; page and pageSize select the
     * slice.
     */
    @GET("/activity/fansGroup/member/rank")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<MemberRankInfo>> getMemberRankInfo(@Query("type") int type, @Query("hostUid") long hostUid,
                                                               @Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * Join, exit, wear and cancel take a body holding hostUid; the name update takes a body
     * holding name.
     */
    @POST("/activity/fansGroup/join")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<Object>> joinGroup(@Body Map<String, Object> params);

    @POST("/activity/fansGroup/exit")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<Object>> exitGroup(@Body Map<String, Object> params);

    @POST("/activity/fansGroup/name/update")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<Object>> updateGroupName(@Body Map<String, Object> params);

    @POST("/activity/fansGroup/medal/wear")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<Object>> wearMedal(@Body Map<String, Object> params);

    @POST("/activity/fansGroup/medal/cancel")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<Object>> cancelWearMedal(@Body Map<String, Object> params);
}
