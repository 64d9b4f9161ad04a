/*
 * Static entry points for the room streak task calls. Each method gets the package's FlowTaskApi
 * from the FlowTaskRetrofitManager singleton, makes the call and composes
 * ResponseTransformer.responseTransformer() onto it. Callers therefore receive an Observable with
 * the shared transformer already applied.
 */
package com.melnotia.maimai.flowtask.api;

import com.melnotia.maimai.flowtask.bean.FlowTaskDetailData;
import com.melnotia.maimai.flowtask.bean.FlowTaskProgress;
import com.melnotia.maimai.flowtask.bean.FlowTaskRewardData;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.utils.ResponseTransformer;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the room streak task requests and applies the shared response transformer.
 */
public class FlowTaskRequests {

    /**
     * The manager is built on the first call here, so the first request fixes the base URL for the
     * rest of the process.
     */
    private static FlowTaskApi api() {
        return FlowTaskRetrofitManager.getInstance().getApiService();
    }

    public static Observable<HttpResponse<FlowTaskProgress>> getFlowTaskProgress(long roomId) {
        return api().getFlowTaskProgress(roomId).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<FlowTaskDetailData>> fetchDetail(long roomId) {
        return api().fetchDetail(roomId).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * Claims the reward of the room's finished task.
     */
    public static Observable<HttpResponse<FlowTaskRewardData>> drawFlowTaskReward(long roomId) {
        // The room id is boxed into a Long under "roomId"; no other key is sent.
        Map<String, Object> params = new HashMap<>();
        params.put("roomId", roomId);
        return api().drawFlowTaskReward(params).compose(ResponseTransformer.responseTransformer());
    }
}
