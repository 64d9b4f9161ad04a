/*
 * Shows the user's block list in pages of 20 and lets the user remove entries from it.
 * loadBlackList fetches a page starting at offset, appends it through the adapter and decides
 * hasMore. The scroll listener calls it again when the end of the list is reached and the footer
 * is not already loading. blackList is the same list object the adapter keeps, so appending
 * through the adapter and removing here both change what is shown. A removal asks for
 * confirmation, sends a relation update for one uid, and drops the entry locally only on success.
 */
package com.melnotia.maimai.module.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.module.friendship.FriendRelationApi;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.EditRelaListRsp;
import com.melnotia.maimai.net.model.jce.GetRelaListRsp;
import com.melnotia.maimai.net.model.jce.UsrRelaInfo;
import com.melnotia.maimai.ui.dialog.DialogBuilder;
import com.melnotia.maimai.ui.recyclerview.BaseRecyclerAdapter;
import com.melnotia.maimai.ui.recyclerview.EndlessRecyclerOnScrollListener;
import com.melnotia.maimai.ui.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.melnotia.maimai.ui.recyclerview.LoadingFooter;
import com.melnotia.maimai.ui.recyclerview.RecyclerViewFooters;
import com.melnotia.maimai.utils.LoadCallback;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.WupHelper;

import java.util.ArrayList;
import java.util.List;

public class BlackListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private BlackListAdapter adapter;
    private HeaderAndFooterRecyclerViewAdapter headerFooterAdapter;
    /**
     * Start of the next page, which grows by 20 after each non-empty page.
     */
    int offset = 0;
    private Activity activity;
    /**
     * Stays false until the first page loads, and is true afterwards only while the latest page
     * came back full.
     */
    private boolean hasMore;
    private List<UsrRelaInfo> blackList = new ArrayList<>();
    private FriendRelationApi relationManager;
    /**
     * Rebuilt on each removal click and filled on confirm with the single uid being removed.
     */
    private ArrayList<Long> uidsToDelete;

    private EndlessRecyclerOnScrollListener scrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadMore(View currentView) {
            super.onLoadMore(currentView);
            // A page request is already in flight, so a second one is not started.
            if (RecyclerViewFooters.getFooterState(recyclerView) == LoadingFooter.State.Loading) {
                return;
            }
            // When hasMore is false, no request is made and the footer only shows the end state.
            if (hasMore) {
                RecyclerViewFooters.setFooterState(activity, recyclerView, 20, LoadingFooter.State.Loading, null);
                loadBlackList();
            } else {
                RecyclerViewFooters.setFooterState(activity, recyclerView, 20, LoadingFooter.State.TheEnd, null);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        initViews();
        loadBlackList();
    }

    /**
     * 初始化控件
     */
    private void initViews() {

        recyclerView = (RecyclerView) findViewById(R.id.black_list);
        adapter = new BlackListAdapter(this, blackList);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener2() {
            @Override
            public void onItemClick(View v, int position) {
                removeFromBlackList(position);
            }
        });

        headerFooterAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(headerFooterAdapter);
        recyclerView.addOnScrollListener(scrollListener);
        getTargetView(recyclerView);
        // The retry listener makes the same switchUI(1) call just before it reloads.
        switchUI(1);
        relationManager = new FriendRelationApi();
    }

    /**
     * 读取黑名单列表
     */
    private void loadBlackList() {
        relationManager.requestRelationList(1, offset, 20, new LoadCallback<GetRelaListRsp>() {
            @Override
            public void onLoaded(int tag, GetRelaListRsp response) {
                switchUI(0);
                List<UsrRelaInfo> infos = response.vInfos;
                // Example: a first page of 20 is appended, moves offset to 20 and sets hasMore. A
                // second page of 7 is appended, moves offset to 40 and clears hasMore, so the next
                // scroll only shows the end footer.
                if (infos != null && infos.size() > 0) {
                    RecyclerViewFooters.setFooterState(recyclerView, LoadingFooter.State.Normal);
                    adapter.addItems(infos);
                    offset += 20;
                } else if (adapter.getItemCount() != 0) {
                    switchUI(0);
                    RecyclerViewFooters.setFooterState(recyclerView, LoadingFooter.State.TheEnd);
                } else {
                    switchUI(3, "", ResourceUtils.getString(R.string.nothing_is_here), null);
                    RecyclerViewFooters.setFooterState(recyclerView, LoadingFooter.State.TheEnd);
                }
                // A null list counts as a short page here.
                if (infos == null || infos.size() < 20) {
                    hasMore = false;
                }

                if (infos != null && infos.size() >= 20) {
                    hasMore = true;
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // Existing items stay on screen after an error, and only an empty list shows the
                // state that carries the retry listener. The footer goes back to Normal so a later
                // scroll can request the same offset again, and hasMore keeps its previous value.
                if (adapter.getItemCount() != 0) {
                    switchUI(0);
                } else {
                    switchUI(2, retryClickListener);
                }
                RecyclerViewFooters.setFooterState(recyclerView, LoadingFooter.State.Normal);
            }
        });
    }

    // 从黑名单中删除
    private void removeFromBlackList(int position) {
        uidsToDelete = new ArrayList<Long>();
        // The entry is captured before the dialog opens, so the confirm callback sends and removes
        // this exact object.
        final UsrRelaInfo info = blackList.get(position);
        DialogBuilder.show(BlackListActivity.this, ResourceUtils.getString(R.string.delete), new DialogBuilder.ConfirmListener() {
            @Override
            public void onConfirm() {
                if (info != null) {
                    uidsToDelete.add(info.lTid);
                    // The request carries the logged-in user's uid and the blocked user's lTid.
                    addObserver(MaiMaiAgent.userRelationUpdate(WupHelper.getLoginUserId().lUid, 1, null, uidsToDelete)
                            .subscribeWith(new HttpResponseObserver<HttpResponse<EditRelaListRsp>>() {

                                @Override
                                public void onSuccess(HttpResponse<EditRelaListRsp> response) {
                                    handleRelationUpdate(response);
                                }

                                @Override
                                public void onFailure(BaseException exception) {
                                    Logger.tag("MaiMaiAgent").debug(exception, "/user/relation/update");
                                    // The generic failure toast appears only when showServerMsg()
                                    // returns false.
                                    if (!exception.showServerMsg()) {
                                        ToastUtils.showToast(R.string.failed);
                                    }
                                }

                                public void handleRelationUpdate(HttpResponse<EditRelaListRsp> response) {
                                    Logger.tag("MaiMaiAgent").debug("/user/relation/update %s", response);
                                    // The local removal happens only when the response reports
                                    // success. remove(info) works on the list the adapter shares,
                                    // so notifyDataSetChanged shows the change.
                                    if (response.success) {
                                        ToastUtils.showToast(R.string.succeed);
                                        blackList.remove(info);
                                        adapter.notifyDataSetChanged();
                                        // Removing the last entry switches to the same empty-list
                                        // message an empty first load shows.
                                        if (adapter.getItemCount() == 0) {
                                            switchUI(3, "", ResourceUtils.getString(R.string.nothing_is_here), null);
                                        }
                                    }
                                }
                            }));
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_blacklist;
    }

    /**
     * UI 异常点击事件，设置刷新
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switchUI(1);
            // 点击重新加载
            loadBlackList();
        }
    };

}
