/*
 * Loads relation pages of 20 and clears the new-follower count for a FriendshipView. loadList
 * requests the page at the computed offset through FriendRelationApi. On the callback it finishes
 * refreshing, sets the status and routes the page to the first-page, more, empty or no-more
 * callbacks, then lets the view recompute hasMore. The view is held by a SoftReference and every
 * callback checks it first, so responses arriving after it is gone are dropped.
 */
package com.melnotia.maimai.module.friendship;

import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.GetRelaInfoRsp;
import com.melnotia.maimai.net.model.jce.GetRelaListRsp;
import com.melnotia.maimai.net.model.jce.UpdateNewFanIdRsp;
import com.melnotia.maimai.net.model.jce.UsrRelaInfo;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.utils.LoadCallback;
import com.melnotia.maimai.utils.WupHelper;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * 好友关系 presenter
 */
public class FriendshipPresenter {
    private SoftReference<FriendshipView> viewRef;
    private FriendRelationApi api;
    /**
     * Start offset of the last page loaded. It moves forward only after a non-empty next page
     * arrives.
     */
    int offset = 0;

    public FriendshipPresenter(FriendshipView view){
        viewRef = new SoftReference<>(view);
        api = new FriendRelationApi();
    }

    public void loadList(int type ,final int loadMode){
        int requestOffset = 0;
        if (loadMode == 0) {
            offset = 0;
        } else if (loadMode == 1) {
            // The next page starts one page after offset, so offset 20 requests 40. offset
            // advances only once that page succeeds, so a failed or empty load is retried at the
            // same place.
            requestOffset = offset + 20;
        }
        api.requestRelationList(type, requestOffset, 20, new LoadCallback<GetRelaListRsp>() {
            @Override
            public void onLoaded(int count, GetRelaListRsp data) {
                if (viewRef != null && viewRef.get() != null){
                    viewRef.get().finishRefreshing();
                    viewRef.get().showStatus(0);
                    List<UsrRelaInfo> result = data.vInfos;
                    if (result != null && result.size() > 0) {
                        if (loadMode == 0) {
                            viewRef.get().onFirstPageLoaded(result);
                        }else{
                            offset += 20;
                            viewRef.get().onMoreLoaded(result);
                        }
                    }else {
                        if (loadMode == 0){
                            // An empty first page shows status 3, while an empty later page marks
                            // the list end and keeps the rows shown.
                            viewRef.get().showStatus(3);
                        }else {
                            viewRef.get().onNoMoreData();
                            viewRef.get().showStatus(0);
                        }
                    }
                    // This runs for every success, including empty pages, where a null or short
                    // list sets hasMore to false.
                    viewRef.get().checkHasMore(result, 20);
                }
            }

            @Override
            public void onError(Throwable th) {
                if (viewRef != null && viewRef.get() != null){
                    viewRef.get().finishRefreshing();
                    viewRef.get().onLoadError();
                }
            }
        });
    }

    /**
     * 清楚新粉丝数
     */
    public void clearNewFanNum(int startId){
        // Failures are ignored. On success, the shared friendInfo value has its new-follower count
        // zeroed and is stored back.
        MaiMaiAgent.userFansUpdate(WupHelper.getLoginUserId().lUid,startId).subscribe(new HttpResponseObserver() {
            @Override
            public void onSuccess(Object response) {
                HttpResponse<UpdateNewFanIdRsp> resp = (HttpResponse<UpdateNewFanIdRsp>) response;
                handleResponse(resp);
            }

            @Override
            public void onFailure(BaseException ex) {
            }

            public void handleResponse(HttpResponse<UpdateNewFanIdRsp> resp){
                if (resp.success){
                    GetRelaInfoRsp myRSp = AppState.friendInfo.get();
                    myRSp.iNewFanNum = 0;
                    AppState.friendInfo.set(myRSp);
                }
            }
        });
    }
}
