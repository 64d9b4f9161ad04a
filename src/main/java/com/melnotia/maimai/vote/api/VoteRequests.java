/*
 * Wraps VoteApi in static helpers that build each vote request for the current room. Each helper
 * reads the room id from RoomManagerUtils at call time rather than caching it. Every call is
 * passed through ResponseTransformer before the Observable goes back to the caller, so callers
 * subscribe to the transformed stream.
 */
package com.melnotia.maimai.vote.api;

import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.utils.ResponseTransformer;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.melnotia.maimai.vote.bean.VoteInfo;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoteRequests {


        /**
         * The singleton is looked up on each call instead of being held in a field here.
         */
        private static VoteApi apiService() {
            return VoteApiManager.getInstance().getApiService();
        }


        /**
         * num1 is sent as perVoteNum and num2 as endAfterSecond. The uid list goes into the body
         * without any checks, so an empty list is sent as it is.
         */
        public static Observable<HttpResponse<Object>> createVote(List<Long> uids, long voteGiftId, int num1, int num2) {
            Map<String, Object> params = new HashMap<>();
            params.put("roomId", RoomManagerUtils.getRoomId());
            params.put("uidList",uids);
            params.put("voteGiftId",voteGiftId);
            params.put("perVoteNum", num1);
            params.put("endAfterSecond", num2);
            return apiService()
                    .createVote(params)
                    .compose(ResponseTransformer.responseTransformer());
        }

        /**
         * The body carries only the current room id.
         */
        public static Observable<HttpResponse<Object>> finishVote() {
            Map<String, Object> params = new HashMap<>();
            params.put("roomId", RoomManagerUtils.getRoomId());
            return apiService()
                    .finishVote(params)
                    .compose(ResponseTransformer.responseTransformer());
        }

        /**
         * The room id travels as a query parameter, not in a body map.
         */
        public static Observable<HttpResponse<VoteInfo>> getVoteInfo() {
            return apiService()
                    .getVoteInfo(RoomManagerUtils.getRoomId())
                    .compose(ResponseTransformer.responseTransformer());
        }


}
