/*
 * Static entry points for the roulette ("luck wheel") endpoints. Each method packs its arguments
 * into a fresh HashMap, or passes them straight through, and calls the matching RouletteApiService
 * method. It gets that service from the lazily created RouletteRetrofitManager singleton, then
 * composes the result with ResponseTransformer.responseTransformer(). Callers receive an
 * Observable, so no request runs until they subscribe.
 */
package com.melnotia.maimai.roulette.api;

import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.roulette.bean.RouletteInfo;
import com.melnotia.maimai.roulette.bean.RouletteInfoData;
import com.melnotia.maimai.roulette.bean.RouletteRecord;
import com.melnotia.maimai.utils.ResponseTransformer;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouletteApiClient {

    /**
     * The service is looked up on every call, so the first call of any method here creates the
     * Retrofit manager.
     */
    private static RouletteApiService getApiService3() {
        return RouletteRetrofitManager.getInstance().getApiService();
    }

    /**
     * The three map entries become the JSON body fields of the create request, keyed exactly as
     * the service expects.
     */
    public static Observable<HttpResponse<RouletteInfo>> createLuckWheel(int consumeType, int consumeAmount, boolean includeOwner) {
        Map<String, Object> map = new HashMap<>();
        map.put("consumeType", consumeType);
        map.put("consumeAmount", consumeAmount);
        map.put("includeOwner", includeOwner);
        return getApiService3().createLuckWheel(map).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * roomId is sent as a query parameter, not in a body.
     */
    public static Observable<HttpResponse<RouletteInfoData>> getLuckWheel(long roomId) {
        return getApiService3().getLuckWheel(roomId).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * cancel, start, apply and leave all send a single-entry body holding gameId.
     */
    public static Observable<HttpResponse<Object>> cancelLuckWheel(long gameId) {
        Map<String, Object> map = new HashMap<>();
        map.put("gameId", gameId);
        return getApiService3().cancelLuckWheel(map).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<Object>> startLuckWheel(long gameId) {
        Map<String, Object> map = new HashMap<>();
        map.put("gameId", gameId);
        return getApiService3().startLuckWheel(map).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<Object>> applyLuckWheel(long gameId) {
        Map<String, Object> map = new HashMap<>();
        map.put("gameId", gameId);
        return getApiService3().applyLuckWheel(map).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<Object>> leaveLuckWheel(long gameId) {
        Map<String, Object> map = new HashMap<>();
        map.put("gameId", gameId);
        return getApiService3().leaveLuckWheel(map).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * Takes no arguments; the request carries no parameters.
     */
    public static Observable<HttpResponse<List<RouletteRecord>>> getLuckWheelLog() {
        return getApiService3().getLuckWheelLog().compose(ResponseTransformer.responseTransformer());
    }
}
