package com.melnotia.maimai.luckybox.api;

import com.melnotia.maimai.luckybox.bean.LuckyBoxInfo;
import com.melnotia.maimai.luckybox.bean.LuckyBoxRewardResult;
import com.melnotia.maimai.net.http.HttpResponse;

import io.reactivex.uff9euff9e;

import java.util.Map;

import retrofit2.http.Headers;
import retrofit2.u2bc.u1d54;
import retrofit2.u2bc.u2bb_2;
import retrofit2.u2bc.u2c6;
import retrofit2.u2bc.u640;

/**
 * Package-private, so other packages reach these endpoints only through this package's public
 * classes.
 */
interface LuckyBoxApi {

    @u640(ʻ = "/wallet/luckyBox/reward/query")
    @Headers("Accept:application/json;charset=UTF-8")
    uff9euff9e<HttpResponse<LuckyBoxRewardResult>>
    queryRewardResult( @u2bb_2 Map<String, Object> params);

    @u2c6(ʻ = "/wallet/luckyBox/info")
    @Headers("Accept:application/json;charset=UTF-8")
    uff9euff9e<HttpResponse<LuckyBoxInfo>>
    getLuckyBoxInfo(@u1d54(ʻ = "roomId") long roomId);


}
