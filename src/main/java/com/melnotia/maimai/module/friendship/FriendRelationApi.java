/*
 * Requests one page of the signed-in user's relation list and reports the result through a
 * LoadCallback. The observer casts the raw response. A response marked successful goes to onLoaded
 * with its code and data, while a response marked failed or a transport failure goes to onError.
 */
package com.melnotia.maimai.module.friendship;

import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.GetRelaListRsp;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.utils.LoadCallback;

public class FriendRelationApi {

    /**
     *  好友关系请求
     */
    public void requestRelationList(int type ,int offset,int pageSize, final LoadCallback<GetRelaListRsp> callback){
        MaiMaiAgent.userRelation(UserSession.getUid(),type,offset,pageSize).subscribe(new HttpResponseObserver() {
            @Override
            public void onSuccess(Object response) {
                HttpResponse<GetRelaListRsp> resp = (HttpResponse<GetRelaListRsp>) response;
                handleResponse(resp);
            }

            @Override
            public void onFailure(BaseException ex) {
                ex.printStackTrace();
                callback.onError(ex);
            }

            public void handleResponse(final HttpResponse<GetRelaListRsp> resp){
                if (resp.success){
                    callback.onLoaded(resp.code ,resp.data);
                }else {
                    // A failure reported by the server carries no throwable, so onError receives
                    // null here.
                    callback.onError(null);
                }
            }
        });
    }

}
