/*
 * Shows one relation list, chosen by the friendType argument, with pull-to-refresh and endless
 * scrolling. The view is built in onInitView, and the base class's lazy-load hook fetches the
 * first page. FriendshipPresenter then calls back through the FriendshipView methods to fill the
 * adapter, reset the loading footer and switch the status view. Requests go only through loadPage:
 * mode 0 restarts from the first page and mode 1 asks for the next one.
 */
package com.melnotia.maimai.module.friendship;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseFragment;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.module.launch.Navigator;
import com.melnotia.maimai.module.user.UserZoneActivity;
import com.melnotia.maimai.net.model.jce.UsrRelaInfo;
import com.melnotia.maimai.ui.recyclerview.BaseRecyclerAdapter;
import com.melnotia.maimai.ui.recyclerview.EndlessRecyclerOnScrollListener;
import com.melnotia.maimai.ui.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.melnotia.maimai.ui.recyclerview.LoadingFooter;
import com.melnotia.maimai.ui.recyclerview.RecyclerViewFooters;
import com.melnotia.maimai.ui.state.ViewReplacer;
import com.melnotia.maimai.ui.state.ViewStateHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class FriendshipFragment extends BaseFragment implements FriendshipView {
    private FrameLayout rootLayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private FriendshipAdapter adapter;
    private HeaderAndFooterRecyclerViewAdapter wrapperAdapter;

    /**
     * True when the last successful page was full. The scroll listener only requests another page
     * while it is true.
     */
    private boolean hasMore;

    private FriendshipPresenter presenter;
    private int friendType;

    /**
     * Id of the first entry of the last non-empty followers first page. It starts at 0 and
     * otherwise keeps its value.
     */
    private int firstItemId;

    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retry shows status 1, the status every load starts with, and then refetches the
            // first page.
            showStatus(1);
            loadPage(0);
        }
    };

    @Override
    protected void onInitView() {
        super.onInitView();
        initViews(getRootView());
    }

    private void initViews(View view) {
        rootLayout = (FrameLayout) view.findViewById(R.id.friendship_root);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.friendship_ptr);
        recyclerView = (RecyclerView) view.findViewById(R.id.friendship_rv);

        adapter = new FriendshipAdapter(getActivity(), new ArrayList<UsrRelaInfo>());
        // The recycler shows the wrapper, which adds footer support around the row adapter. Data
        // changes still go through adapter.
        wrapperAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);

        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setAdapter(wrapperAdapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                int type = friendType;
                UsrRelaInfo item = adapter.getItem(position);
                if (item != null) {
                    Intent intent = new Intent(getActivity(), UserZoneActivity.class);
                    // Opens the tapped person's profile, keyed by lTid. A null item is skipped.
                    intent.putExtra("USER_ZONE_UID", item.lTid);
                    Navigator.startActivityWithTransition(getActivity(), intent, null);
                }
            }
        });

        // Load-more is disabled here because paging is driven by the endless scroll listener and
        // its footer instead.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadPage(0);
            }
        });

        // use the friendship-specific layout in place of the generic exception layout
        viewHelper = new ViewStateHelper(new ViewReplacer(refreshLayout) {
            @Override
            public View inflateLayout(int status) {
                if (status == R.layout.exception) {
                    status = R.layout.layout_friendship_exception;
                }
                return super.inflateLayout(status);
            }
        });

        // friendType must be read before showStatus(1) below, since showStatus chooses its message
        // by type.
        if (getArguments() != null) {
            friendType = getArguments().getInt("friendType");
        }
        presenter = new FriendshipPresenter(this);

        showStatus(1);
    }

    @Override
    public void lazyData() {
        loadData();
    }

    private void loadData(){
        loadPage(0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_friendship;
    }

    @Override
    public boolean useImmersionMode() {
        return false;
    }

    private EndlessRecyclerOnScrollListener scrollListener = new EndlessRecyclerOnScrollListener() {

        @Override
        public void onLoadMore(View view) {
            super.onLoadMore(view);

            LoadingFooter.State state = RecyclerViewFooters.getFooterState(recyclerView);
            // A request already in flight is not repeated while the footer is still in the loading
            // state.
            if(state == LoadingFooter.State.Loading) {
                return;
            }

            if (hasMore) {
                // loading more
                RecyclerViewFooters.setFooterState(getActivity(), recyclerView, 20,
                        LoadingFooter.State.Loading, null);
                loadPage(1);
            } else {
                // the end
                RecyclerViewFooters.setFooterState(getActivity(), recyclerView, 20,
                        LoadingFooter.State.TheEnd, null);
            }
        }
    };

    @Override
    public void showStatus(int status) {
        if (status == 2) {
            switchUI(status, retryListener);
            return;
        }
        // Status 2 gets the retry listener whatever the type. Other statuses use the empty-text
        // message for the three list types and change nothing for any other type.
        switch (friendType) {
            case FriendType.TYPE_FOLLOWING:{
                switchUI(status, "", ResourceUtils.getString(R.string.nothing_is_here), null);
                break;
            } case FriendType.TYPE_FOLLOWERS:{
                switchUI(status, "", ResourceUtils.getString(R.string.nothing_is_here), null);
                break;
            } case FriendType.TYPE_FRIENDS:{
                switchUI(status, "", ResourceUtils.getString(R.string.nothing_is_here), null);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void finishRefreshing() {
        refreshLayout.finishRefresh();
    }

    @Override
    public void onFirstPageLoaded(List<UsrRelaInfo> result) {
        RecyclerViewFooters.setFooterState(recyclerView, LoadingFooter.State.Normal);
        // clearItems does not notify, so the refresh happens in appendItems right after, replacing
        // the old rows in one pass.
        adapter.clearItems();
        adapter.appendItems(result,friendType);

        // Only the followers list reports the first entry's id, so the presenter can reset the
        // new-follower count.
        if (friendType == FriendType.TYPE_FOLLOWERS){
            if (result != null && result.size() >0){
                firstItemId = result.get(0).iId;
            }
            presenter.clearNewFanNum(firstItemId);
        }
    }

    @Override
    public void onMoreLoaded(List<UsrRelaInfo> result) {
        RecyclerViewFooters.setFooterState(recyclerView, LoadingFooter.State.Normal);
        adapter.appendItems(result,friendType);
    }

    @Override
    public void onLoadError() {
        RecyclerViewFooters.setFooterState(recyclerView, LoadingFooter.State.Normal);
        // If rows are already shown, an error keeps them visible and just refreshes. Only an empty
        // list shows the error view with retry.
        if (adapter.getItemCount() != 0) {
            showStatus(0);
            adapter.notifyDataSetChanged();
        } else {
            showStatus(2);
        }
    }

    @Override
    public void checkHasMore(List<UsrRelaInfo> data, int pageSize) {
        // With a page size of 20, 20 items set hasMore to true, while 13 items or null set it to
        // false. The two tests never both hold.
        if (data == null || data.size() < pageSize) {
            // no more data
            hasMore = false;
        }
        // maybe has more
        if (data != null && data.size() >= pageSize) {
            hasMore = true;
        }
    }

    @Override
    public void onNoMoreData() {
        RecyclerViewFooters.setFooterState(recyclerView, LoadingFooter.State.TheEnd);
    }

    private void loadPage(int loadMode) {
        presenter.loadList(friendType, loadMode);
    }
}
