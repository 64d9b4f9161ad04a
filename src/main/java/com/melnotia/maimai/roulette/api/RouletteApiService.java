package com.melnotia.maimai.roulette.api;

import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.roulette.bean.RouletteInfo;
import com.melnotia.maimai.roulette.bean.RouletteInfoData;
import com.melnotia.maimai.roulette.bean.RouletteRecord;

import io.reactivex.uff9euff9e;

import java.util.List;
import java.util.Map;

import retrofit2.http.Headers;
import retrofit2.u2bc.u1d54;
import retrofit2.u2bc.u2bb_2;
import retrofit2.u2bc.u2c6;
import retrofit2.u2bc.u640;

/**
 * Retrofit endpoints for the luck wheel. Every call asks for a JSON response and wraps the result
 * in HttpResponse. Bodies are plain maps built in RouletteApiClient, so their key names must be
 * kept in step with these paths. getLuckWheelLog takes no parameters, and getLuckWheel passes
 * roomId as an annotated parameter rather than in a body.
 */
interface RouletteApiService {

    /**
     * 创建转盘
     */
    @u640(ʻ = "/activity/game/luckwheel/create")
    @Headers(value = "Accept:application/json;charset=UTF-8")
    uff9euff9e<HttpResponse<RouletteInfo>> createLuckWheel(@u2bb_2 Map<String, Object> body);

    /**
     * 获取转盘
     */
    @u2c6(ʻ = "/activity/game/luckwheel/get")
    @Headers(value = "Accept:application/json;charset=UTF-8")
    uff9euff9e<HttpResponse<RouletteInfoData>> getLuckWheel(@u1d54(ʻ = "roomId") long roomId);

    /**
     * 取消转盘
     */
    @u640(ʻ = "/activity/game/luckwheel/cancel")
    @Headers(value = "Accept:application/json;charset=UTF-8")
    uff9euff9e<HttpResponse<Object>> cancelLuckWheel(@u2bb_2 Map<String, Object> body);

    /**
     * 开始转盘
     */
    @u640(ʻ = "/activity/game/luckwheel/start")
    @Headers(value = "Accept:application/json;charset=UTF-8")
    uff9euff9e<HttpResponse<Object>> startLuckWheel(@u2bb_2 Map<String, Object> body);

    /**
     * 参与转盘
     */
    @u640(ʻ = "/activity/game/luckwheel/apply")
    @Headers(value = "Accept:application/json;charset=UTF-8")
    uff9euff9e<HttpResponse<Object>> applyLuckWheel(@u2bb_2 Map<String, Object> body);

    /**
     * 离开转盘
     */
    @u640(ʻ = "/activity/game/luckwheel/leave")
    @Headers(value = "Accept:application/json;charset=UTF-8")
    uff9euff9e<HttpResponse<Object>> leaveLuckWheel(@u2bb_2 Map<String, Object> body);

    //转盘记录
    @u2c6(ʻ = "/activity/game/luckwheel/log")
    @Headers(value = "Accept:application/json;charset=UTF-8")
    uff9euff9e<HttpResponse<List<RouletteRecord>>> getLuckWheelLog();
}
