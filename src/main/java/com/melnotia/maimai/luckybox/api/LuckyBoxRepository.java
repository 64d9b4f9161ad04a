/*
 * Static entry points for lucky box requests: each looks up the shared API service, calls one
 * endpoint and composes the result with ResponseTransformer before handing back the Observable.
 */
package com.melnotia.maimai.luckybox.api;

import com.melnotia.maimai.luckybox.bean.LuckyBoxInfo;
import com.melnotia.maimai.luckybox.bean.LuckyBoxRewardResult;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.utils.ResponseTransformer;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class LuckyBoxRepository {

    private static LuckyBoxApi getApi() {
        return LuckyBoxApiManager.getInstance().getApiService();
    }

    /**
     * 获取福袋信息
     */
    public static Observable<HttpResponse<LuckyBoxInfo>>
    fetchLuckyBoxInfo(long roomId) {
        // Retrofit's RxJava Observables are cold, so no request is sent until the caller
        // subscribes.
        return getApi()
                .getLuckyBoxInfo(roomId)
                .compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 领取福袋
     */
    public static Observable<HttpResponse<LuckyBoxRewardResult>>
    fetchRewardResult(long roomId, long occurId, short pos) {
        // The body carries roomId, occurId and pos, with values boxed as Long, Long and Short to
        // match the parameter types.
        Map<String, Object> map = new HashMap<>();
        map.put("roomId", roomId);
        map.put("occurId", occurId);
        map.put("pos", pos);

        return getApi()
                .queryRewardResult(map)
                .compose(ResponseTransformer.responseTransformer());
    }

}
