/*
 * Static entry points that turn primitive arguments into string maps and pick the endpoint. The
 * older or v2 endpoint is chosen from PKManager's isV2 flag, read anew on each call. Each result
 * is passed through ResponseTransformer.responseTransformer() with compose before the caller
 * subscribes.
 */
package com.melnotia.maimai.pk.net;

import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.model.pk.GameInfo;
import com.melnotia.maimai.net.model.pk.GameInfoWrapper;
import com.melnotia.maimai.pk.PKManager;
import com.melnotia.maimai.utils.ResponseTransformer;

import io.reactivex.Observable;

import java.util.HashMap;

public class PKRequests {

    /**
     * Each call asks the shared PKRetrofitManager for its service rather than caching it here.
     */
    private static PKRequest getApiService() {
        return PKRetrofitManager.getInstance().getApiService();
    }

    /**
     * @param page 页码
     * @param size 分页大小
     */
    public static Observable<HttpResponse<GameInfoWrapper>> pklist(int page, int size) {
        // Because isV2 is read now, changing the flag affects only requests built after the
        // change.
        if (PKManager.getInstance().isV2) {
            return getApiService().pklistV2(page, size).compose(ResponseTransformer.responseTransformer());
        } else {
            return getApiService().pklist(page, size).compose(ResponseTransformer.responseTransformer());
        }
    }

    /**
     * 开始游戏
     */
    public static Observable<HttpResponse<GameInfo>> startPk(final long giftId, final int type, final boolean unlimitGift, final int minutes) {
        if (PKManager.getInstance().isV2) {
            // Double-brace initialization creates an anonymous HashMap subclass; inside a static
            // method it captures only the final parameters. Each value becomes a string through
            // concatenation, e.g. giftId 42 becomes "42".
            return getApiService().startPkV2(new HashMap<String, String>() {{
                put("giftId", "" + giftId);
                put("type", "" + type);
                // true sends "1" and false sends "0".
                put("giftCondition", unlimitGift ? "1" : "0");
                // Only the v2 body carries minutes; the older start ignores that argument.
                put("minutes", "" + minutes);
            }}).compose(ResponseTransformer.responseTransformer());
        } else {
            return getApiService().startPk(new HashMap<String, String>() {{
                put("giftId", "" + giftId);
                put("type", "" + type);
                put("giftCondition", unlimitGift ? "1" : "0");
            }}).compose(ResponseTransformer.responseTransformer());
        }
    }

    /**
     * Both versions send the same three keys; only the endpoint path differs.
     */
    public static Observable<HttpResponse<GameInfo>> acceptPk(final long gameId, final int campCode, final int seat) {
        if (PKManager.getInstance().isV2) {
            return getApiService().acceptPkV2(new HashMap<String, String>() {{
                put("gameId", "" + gameId);
                put("campCode", "" + campCode);
                put("seat", "" + seat);
            }}).compose(ResponseTransformer.responseTransformer());
        } else {
            return getApiService().acceptPk(new HashMap<String, String>() {{
                put("gameId", "" + gameId);
                put("campCode", "" + campCode);
                put("seat", "" + seat);
            }}).compose(ResponseTransformer.responseTransformer());
        }

    }

    /**
     * 直接开始
     */
    public static Observable<HttpResponse<GameInfo>> playPkV2(final long gameId) {
        // No isV2 check: this always calls the v2 start endpoint.
        return getApiService().playPkV2(new HashMap<String, String>() {{
            put("gameId", "" + gameId);
        }}).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 逃离
     */
    public static Observable<HttpResponse<GameInfo>> playLeaveV2(final long gameId, final long targetId) {
        // Also v2 only, regardless of the flag.
        return getApiService().playLeaveV2(new HashMap<String, String>() {{
            put("gameId", "" + gameId);
            put("targetId", "" + targetId);
        }}).compose(ResponseTransformer.responseTransformer());
    }
}
