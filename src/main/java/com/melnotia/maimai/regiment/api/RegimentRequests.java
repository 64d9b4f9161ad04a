/*
 * Thin static layer over RegimentApi. Each method fetches the service from the
 * RegimentRetrofitManager singleton, makes the matching call and composes ResponseTransformer onto
 * it, so callers get a transformed Observable. Writes aimed at a host build their body with
 * hostParams, while the rename builds its own. A request is sent only when the returned Observable
 * is subscribed.
 */
package com.melnotia.maimai.regiment.api;

import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.regiment.bean.FansGroup;
import com.melnotia.maimai.regiment.bean.MemberRankInfo;
import com.melnotia.maimai.regiment.bean.MyRegimentInfo;
import com.melnotia.maimai.regiment.bean.RegimentConfig;
import com.melnotia.maimai.regiment.bean.RegimentInfo;
import com.melnotia.maimai.utils.ResponseTransformer;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the fans club requests and applies the shared response transformer.
 */
public class RegimentRequests {

    private static RegimentApi api() {
        // Looked up on every call; the first call builds the manager with the base URL read at
        // that moment.
        return RegimentRetrofitManager.getInstance().getApiService();
    }

    public static Observable<HttpResponse<MyRegimentInfo>> getMyRegimentInfo() {
        // The same transformer is applied to every request here, so its handling is shared by all
        // fans club calls.
        return api().getMyRegimentInfo().compose(ResponseTransformer.responseTransformer());
    }

    /**
     * The clubs the current user guards, one page at a time.
     */
    public static Observable<HttpResponse<List<FansGroup>>> getGroupList(int page, int pageSize) {
        return api().getGroupList(page, pageSize).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<RegimentInfo>> getRegimentInfo(long hostUid) {
        return api().getRegimentInfo(hostUid).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<RegimentConfig>> getRegimentConfig() {
        return api().getRegimentConfig().compose(ResponseTransformer.responseTransformer());
    }

    /**
     * @param type 1: this period's ranking, otherwise the all-time one
     */
    public static Observable<HttpResponse<MemberRankInfo>> getMemberRankInfo(int type, long hostUid, int page, int pageSize) {
        // Arguments go straight through as query parameters.
        return api().getMemberRankInfo(type, hostUid, page, pageSize).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<Object>> joinGroup(long hostUid) {
        // Joining needs only the host's uid, e.g. a body {"hostUid": 42}.
        return api().joinGroup(hostParams(hostUid)).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<Object>> exitGroup(long hostUid) {
        return api().exitGroup(hostParams(hostUid)).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * Renames the current user's own club.
     */
    public static Observable<HttpResponse<Object>> updateGroupName(String name) {
        Map<String, Object> params = new HashMap<>();
        // The body is {"name": name}; a null name is put into the map as a null value.
        params.put("name", name);
        return api().updateGroupName(params).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<Object>> wearMedal(long hostUid) {
        return api().wearMedal(hostParams(hostUid)).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<Object>> cancelWearMedal(long hostUid) {
        return api().cancelWearMedal(hostParams(hostUid)).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * Shared body {"hostUid": hostUid} for join, exit, wear and cancel; the long is autoboxed into
     * the map.
     */
    private static Map<String, Object> hostParams(long hostUid) {
        Map<String, Object> params = new HashMap<>();
        params.put("hostUid", hostUid);
        return params;
    }
}
