/*
 * Static entry points for the lucky-number requests. Each one builds its query arguments or body
 * map and takes the service from the LuckyNumberRetrofitManager singleton, which is created on
 * first use. It then passes the resulting Observable through
 * ResponseTransformer.responseTransformer() before returning it. The class has no fields, so no
 * state is kept between calls.
 */
package com.melnotia.maimai.luckynumber.api;

import com.melnotia.maimai.net.model.bj.ActivityRank;
import com.melnotia.maimai.luckynumber.bean.ExtractResult;
import com.melnotia.maimai.luckynumber.bean.LuckyNumberChipResult;
import com.melnotia.maimai.luckynumber.bean.LuckyNumberInfo;
import com.melnotia.maimai.luckynumber.bean.LuckyNumberRecord;
import com.melnotia.maimai.luckynumber.bean.RollResult;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.utils.ResponseTransformer;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LuckyNumberRequests {

    /**
     * Looked up on every call instead of being cached here, so the first request of any kind
     * triggers creation of the singleton.
     */
    private static LuckyNumberApiService apiService(){
        return LuckyNumberRetrofitManager.getInstance().getApiService();
    }

    /**
     * 获取基本信息
     */
    public static Observable<HttpResponse<LuckyNumberInfo>> getInfo(){
        // Because ob is a raw Observable, both compose and the return are unchecked conversions,
        // and the compiler does not check the transformer's element type against the declared
        // result.
        Observable ob = apiService().getInfo();
        return ob.compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 下注
     * @param amount 下注金额
     */
    public static Observable<HttpResponse<LuckyNumberChipResult>> bet(int amount){
        Map<String,Object> map = new HashMap<>();
        // The body carries a single key, amount, boxed from the int, with no range check made
        // here.
        map.put("amount", amount);
        Observable ob = apiService().bet(map);
        return ob.compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 获取参与记录
     * @param page 页码
     * @param pageSize 每页多少
     */
    public static Observable<HttpResponse<List<LuckyNumberRecord>>> getRecords(int page, int pageSize){
        Observable ob = apiService().getRecords(page, pageSize);
        return ob.compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 获取排行榜信息
     */
    public static Observable<HttpResponse<List<ActivityRank>>> getRank(){
        Observable ob = apiService().getRank();
        return ob.compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 提取
     */
    public static Observable<HttpResponse<ExtractResult>> extract(){
        // Sent with an empty body map, so extract carries no parameters of its own.
        Map<String,Object> map = new HashMap<>();
        Observable ob = apiService().extract(map);
        return ob.compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 摇奖
     */
    public static Observable<HttpResponse<RollResult>> roll(int ticket){
        Map<String,Object> map = new HashMap<>();
        // The ticket argument is sent under the key range.
        map.put("range", ticket);
        Observable ob = apiService().roll(map);
        return ob.compose(ResponseTransformer.responseTransformer());
    }

}
