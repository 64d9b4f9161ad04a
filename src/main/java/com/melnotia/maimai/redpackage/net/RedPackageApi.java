/*
 * Wraps the lucky-gold red packet endpoints: sending and drawing build a Map body from their
 * arguments, listing passes roomId as a query parameter, and config takes no input. Every result
 * is composed with ResponseTransformer.responseTransformer(), and the service is looked up from
 * the RedPackageRetrofitManager singleton on each call.
 */
package com.melnotia.maimai.redpackage.net;

import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.redpackage.bean.LuckyGoldConfig;
import com.melnotia.maimai.redpackage.bean.LuckyGoldPack;
import com.melnotia.maimai.redpackage.bean.LuckyGoldResult;
import com.melnotia.maimai.utils.ResponseTransformer;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RedPackageApi {

    private static RedPackageApiService getService() {
        return RedPackageRetrofitManager.getInstance().getApiService();
    }

    public static Observable<HttpResponse<String>> sendRedPacket(long roomId, int quantity, long amount, String remark) {
        // No range or null check is made here: quantity, amount and remark go into the body
        // exactly as passed.
        Map<String, Object> map = new HashMap<>();
        map.put("roomId",roomId);
        map.put("quantity",quantity);
        map.put("amount",amount);
        map.put("remark",remark);
        return getService().send(map).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<List<LuckyGoldPack>>> listPacks(long roomId) {
        // roomId travels in the URL query rather than a body, since listPacks is a GET.
        return getService().listPacks(roomId).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<LuckyGoldConfig>> getConfig() {
        return getService().getConfig().compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<LuckyGoldResult>> drawRedPacket(long roomId, long packId) {
        Map<String,Object> map = new HashMap<>();
        map.put("roomId",roomId);
        map.put("packId",packId);
        return getService().draw(map).compose(ResponseTransformer.responseTransformer());
    }
}
