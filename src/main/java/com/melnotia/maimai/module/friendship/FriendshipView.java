/*
 * Callbacks that FriendshipPresenter drives after each list request. FriendshipFragment implements
 * them to update its list, footer and status view.
 */
package com.melnotia.maimai.module.friendship;

import com.melnotia.maimai.net.model.jce.UsrRelaInfo;

import java.util.List;

public interface FriendshipView {

    void showStatus(int status);

    void finishRefreshing();

    void onFirstPageLoaded(List<UsrRelaInfo> result);

    void onMoreLoaded(List<UsrRelaInfo> result);

    void onLoadError();

    void checkHasMore(List<UsrRelaInfo> data, int pageSize);

    void onNoMoreData();
}
