/*
 * Runs keyword search for rooms with paged results, and shows a grid of recommended users and
 * tappable history tags while no search is shown. Searches start from the edit box, its search
 * key, the search button or a tag, and all go through performSearch, loadSearchResults and
 * handleSearchResponse, which fills the shared results list read by SearchResultAdapter. One
 * RecyclerView is shared: showRecommendGrid puts it in a three-column recommendation grid, and
 * setupResultList puts it in a divided vertical result list with load-more paging. History is kept
 * in preferences as a JSON array of up to PAGE_SIZE keywords, oldest first.
 */
package com.melnotia.maimai.module.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.BaseFragment;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.module.launch.Navigator;
import com.melnotia.maimai.net.NetUtils;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.SearchRoomInfo;
import com.melnotia.maimai.net.model.jce.SearchRoomRsp;
import com.melnotia.maimai.net.model.jce.SearchUsrInfo;
import com.melnotia.maimai.net.model.jce.SimpleUserInfo;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.ui.recyclerview.EndlessRecyclerOnScrollListener;
import com.melnotia.maimai.ui.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.melnotia.maimai.ui.recyclerview.LoadingFooter;
import com.melnotia.maimai.ui.recyclerview.RecyclerViewFooters;
import com.melnotia.maimai.ui.widget.DividerItemDecoration;
import com.melnotia.maimai.ui.widget.FlowLayout;
import com.melnotia.maimai.ui.widget.SearchEditText;
import com.melnotia.maimai.ui.widget.viewholder.ViewHolderBinder;
import com.melnotia.maimai.ui.widget.viewholder.ViewHolderContainer;
import com.melnotia.maimai.ui.widget.viewholder.ViewHolderFactory;
import com.melnotia.maimai.utils.GsonUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.WupHelper;
import com.melnotia.maimai.utils.PreferenceUtils;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchRoomFragment extends BaseFragment {

    /**
     * Log tag for the history load and save messages and for the search response dump.
     */
    String pageTag = "search";
    /**
     * Preference keys for stored history. Load and save use USER_HISTORY_KEY when this instance is
     * a SearchFriendFragment and ROOM_HISTORY_KEY otherwise.
     */
    public final static String USER_HISTORY_KEY = "maimai_search_user_his";
    public final static String ROOM_HISTORY_KEY = "maimai_search_room_his";

    /**
     * 搜索历史layout
     */
    View searchHisLayout;

    /**
     * 热门搜索layout
     */
    View searchHotLayout;

    /**
     * 清除历史按钮
     */
    View clearHisView;

    /**
     * 内容领域
     */
    View contentLayout;

    /**
     * 取消搜索按钮
     */
    View cancelSearchView;

    /**
     * 执行搜索按钮
     */
    View doSearchView;

    /**
     * 历史布局
     */
    FlowLayout searchHisFlowLayout;

    /**
     * 热门搜索标签布局
     */
    FlowLayout searchHotFlowLayout;

    /**
     * 推荐头
     */
    View recommendHeader;
    /**
     * Source of the query text. Its listeners switch between the idle screen (history and
     * recommendations) and the result screen.
     */
    protected SearchEditText searchEdit;
    public SearchResultAdapter resultAdapter;
    protected RecyclerView searchResultList;
    /**
     * Query sent to searchRoom and handed to ViewHolderBinder before each row is bound. It is
     * reset to empty when the box becomes empty.
     */
    protected String keyword = "";

    /**
     * Rows of the current search, accumulated across pages. It is cleared only when the first page
     * of a new search arrives, so old rows stay visible until then. typeOf decides each row's
     * layout from its class.
     */
    protected List<Object> results = new ArrayList<>();

    /**
     * Set back to true on every onStart. Only the clear-history button reads it, to pick which
     * preference key to blank.
     */
    protected boolean isRoomSearch = true;
    /**
     * Used both as the page size sent to the server and as the cap on stored history entries.
     */
    private static final int PAGE_SIZE = 10;


    /**
     * Created with the fragment so that showRecommendGrid can check its item count before any
     * recommendations have arrived.
     */
    SearchRecommendAdapter recommendAdapter = new SearchRecommendAdapter();

    /**
     * Created lazily once and reused, so the remove-then-add calls keep at most one copy of it on
     * the list.
     */
    private DividerItemDecoration resultDivider;

    /**
     * Attached only while the result list is shown. It pages in more results, with the footer
     * state acting as an in-flight flag.
     */
    private EndlessRecyclerOnScrollListener scrollListener = new EndlessRecyclerOnScrollListener() {

        @Override
        public void onLoadMore(View view) {
            super.onLoadMore(view);

            // A page is already loading. Returning here keeps repeated scroll events from firing
            // overlapping requests with the same offset.
            if (RecyclerViewFooters.getFooterState(searchResultList) == LoadingFooter.State.Loading) {
                return;
            }

            // handleSearchResponse clears hasMore after a short page or once the match count is
            // reached. Each search entry point sets it back to true.
            if (hasMore) {
                RecyclerViewFooters.setFooterState(getActivity(), searchResultList, 20, LoadingFooter.State.Loading, null);
                loadSearchResults();
            } else {
                RecyclerViewFooters.setFooterState(getActivity(), searchResultList, 20, LoadingFooter.State.TheEnd, null);
            }

        }
    };
    /**
     * True means the next loadSearchResults asks for offset 0 and shows the progress dialog.
     * handleSearchResponse sets it to false after the first successful page, so later loads
     * append.
     */
    boolean isNewSearch = true;

    public SearchRoomFragment() {
    }

    /**
     * Ordered oldest to newest. showSearchHistory walks it backwards so the newest tag comes
     * first.
     */
    List<String> searchHistory = new ArrayList<>();
    /**
     * showHotSearch hides the hot section while this list is empty.
     */
    List<String> hotSearches = new ArrayList<>();
    /**
     * Passed unchanged to searchRoom with every page request.
     */
    boolean hasFilter = false;
    boolean hasMore= true;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound first, because loadSearchHistory ends in showSearchHistory, which
        // needs searchHisLayout and the flow layout.
        findViews();
        initHistory();
    }



    @Override
    public void onStart() {
        super.onStart();
        // The hint and the room mode are restored each time the fragment starts.
        searchEdit.setHint(ResourceUtils.getString(R.string.search_enter_id_or_name));
        isRoomSearch = true;
    }

    private void initHistory() {
        loadSearchHistory();
    }

    /**
     * Besides binding views, this wires every listener, creates resultAdapter, shows the
     * recommendation grid and starts the recommendation request, so it is meant to run once per
     * created view.
     */
    private void findViews() {
        searchHisLayout = findViewById(R.id.search_his_ll);
        searchHotLayout = findViewById(R.id.search_hot_ll);
        doSearchView = findViewById(com.melnotia.kitolite.R.id.do_search);
        searchHisFlowLayout = findViewById(R.id.search_his_flowlayout);
        searchHotFlowLayout = findViewById(R.id.search_hot_flowlayout);
        clearHisView = findViewById(R.id.search_his_clear);
        searchEdit = findViewById(R.id.search_edt);
        recommendHeader = findViewById(R.id.recomm_header);
        contentLayout = findViewById(R.id.content_ll);
        cancelSearchView = findViewById(R.id.search_cancle_search);
        searchResultList = findViewById(R.id.search_result);
        getTargetView(contentLayout);

        doSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searches the keyword field rather than reading the box directly. onEmptyChanged
                // keeps that field filled from the box text.
                hasMore = true;
                performSearch(keyword);
            }
        });
        cancelSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the box, then rebuilds the idle screen: history, hot tags and the
                // recommendation grid in place of results.
                searchEdit.setText("");
                showSearchHistory();
                showHotSearch();
                hideContentLayout();
                showRecommendGrid();
            }
        });

        clearHisView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both the in-memory list and the stored copy. The key is chosen by
                // isRoomSearch.
                searchHistory.clear();
                PreferenceUtils.putString(Utils.getApp(), isRoomSearch ? ROOM_HISTORY_KEY : USER_HISTORY_KEY, "");
                hideSearchHistory();
            }
        });



        // 有输入时才显示搜索按钮
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The search button is visible only while the box holds at least one character.
                if(s.length()>0){
                    doSearchView.setVisibility(View.VISIBLE);
                }else{
                    doSearchView.setVisibility(View.GONE);
                }
            }
        });

        searchEdit.setEditStatus(new SearchEditText.SearchListener() {
            @Override
            public void onEmptyChanged(boolean isEmpty) {
                // Empty box: return to the idle screen and forget the keyword. Non-empty box: hide
                // history and take the text as the keyword. switchUI(0) runs in both cases.
                if (isEmpty) {
                    showSearchHistory();
                    hideContentLayout();
                    showRecommendGrid();
                    keyword = "";
                } else {
                    hideSearchHistory();
                    keyword = searchEdit.getText().toString();
                }
                switchUI(0);
            }

            @Override
            public void onSuggestionSelected(String kw) {
                // A picked suggestion is searched as a fresh query with paging re-enabled.
                hasMore = true;
                performSearch(kw);
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts either the keyboard's search action or a hardware search key event.
                // Returning true consumes the event; any other action is left to the default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && KeyEvent.KEYCODE_SEARCH == event.getKeyCode())
                        ) {
                    hasMore = true;
                    performSearch(searchEdit.getText().toString());
                    return true;
                }
                return false;
            }
        });

        searchEdit.setmSearchLikeAble(false);
        resultAdapter = new SearchResultAdapter(getActivity());

        // 显示推荐
        showRecommendGrid();
        // The request is asynchronous. handleRecommends later fills the grid and sets the header
        // visibility.
        loadRecommends();
    }

    protected void loadRecommends(){
        addObserver(MaiMaiAgent.getSearchRecommends().subscribeWith(new HttpResponseObserver() {
            @Override
            public void onSuccess(Object response) {
                // Raw response is cast to the list-of-users shape that handleRecommends expects.
                handleRecommends((HttpResponse<List<SimpleUserInfo>>) response);
            }

            @Override
            public void onFailure(BaseException e) {
                e.showServerMsg();
                // With no recommendations there is nothing for the header to label.
                recommendHeader.setVisibility(View.GONE);
            }
        }));
    }

    protected void handleRecommends(HttpResponse<List<SimpleUserInfo>> response){
        // Stops if the fragment has lost its activity. Null data leaves the adapter and header as
        // they are.
        if (getActivity()==null||response.data == null )return;
        // The header is shown only when at least one user came back.
        if(response.data.size() <1){
            recommendHeader.setVisibility(View.GONE);
        }else{
            recommendHeader.setVisibility(View.VISIBLE);
        }
        recommendAdapter.setNewInstance(response.data);
    }
    /**
     * 设置搜索结果列表
     */
    protected void setupResultList() {
        //设置显示
        if (searchResultList == null) return;


        // Removing before adding keeps the listener registered once, however many searches switch
        // to this list.
        searchResultList.removeOnScrollListener(scrollListener);
        searchResultList.addOnScrollListener(scrollListener);
        recommendHeader.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        //设置Adapter
        HeaderAndFooterRecyclerViewAdapter adapter = new HeaderAndFooterRecyclerViewAdapter(resultAdapter);
        // Replaces the recommendation grid's three-column manager with a vertical list. A new
        // header/footer wrapper around resultAdapter is built each time.
        searchResultList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        if (resultDivider == null) {
            resultDivider = new DividerItemDecoration(getContext(), 1);
        }
        // Same remove-then-add pattern as the scroll listener, so the divider is never drawn
        // twice.
        searchResultList.removeItemDecoration(resultDivider);
        searchResultList.addItemDecoration(resultDivider);
        searchResultList.setAdapter(adapter);
    }

    /**
     * Reverses setupResultList on the same RecyclerView. Removing the scroll listener stops grid
     * scrolling from triggering result paging.
     */
    protected void showRecommendGrid(){
        searchResultList.removeOnScrollListener(scrollListener);
        if (resultDivider != null) {
            searchResultList.removeItemDecoration(resultDivider);
        }
        searchResultList.setLayoutManager(new GridLayoutManager(getContext(),3));
        searchResultList.setAdapter(recommendAdapter);
        contentLayout.setVisibility(View.VISIBLE);
        // The header follows whether recommendations have already loaded. handleRecommends updates
        // it again when they arrive.
        if(recommendAdapter.getItemCount()>0) {
            recommendHeader.setVisibility(View.VISIBLE);
        }else{
            recommendHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Binds each SimpleUserInfo to the recommend item layout: avatar, nickname and a tap that
     * opens that user's zone.
     */
    class SearchRecommendAdapter extends PTBaseAdapter{

        public SearchRecommendAdapter() {
            super(R.layout.search_recommend_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            bindRecommend(helper, (SimpleUserInfo) item);
        }

        protected void bindRecommend(BaseViewHolder helper, SimpleUserInfo user) {
            // The base binding runs before the avatar, name and click handler are set.
            super.convert(helper, user);
            ImageView avatar = (ImageView) helper.getViewOrNull(R.id.re_user);

            GlideUtils.loadCenterCropImage(getActivity(),avatar,user.avatar, R.drawable.ic_mine_avatar);
            helper.setText(R.id.re_name,user.nickname);
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap handler uses the uid of the user bound to this row.
                    Navigator.openUserZone(getActivity(),user.uid);
                }
            });
        }
    }

    /**
     * The ordinal of each constant is used as the RecyclerView view type. Divider shares the user
     * layout and is the fallback for any row that is neither a room nor a user.
     */
    private enum ItemType {
        room_item(R.layout.search_result_room),
        user_item(R.layout.search_result_user),
        Divider(R.layout.search_result_user);
        private int mRes;

        ItemType(int res) {
            mRes = res;
        }

        public int res() {
            return mRes;
        }
    }

    /**
     * Reads the outer results list directly. It keeps no copy, so a notifyDataSetChanged is needed
     * after results changes.
     */
    private class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Activity activity;

        private SearchResultAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public int getItemViewType(int position) {
            // The ordinal is decoded again with values()[viewType] in onCreateViewHolder, so
            // reordering the enum changes which layout each type gets.
            return typeOf(results.get(position)).ordinal();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ItemType type = ItemType.values()[viewType];
            // The holder is read from the view's tag, so the view returned by createItemView must
            // carry its holder there.
            return (RecyclerView.ViewHolder) createItemView(type, parent).getTag();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Object item = results.get(position);
            ItemType type = typeOf(item);
            // The keyword is set on the binder before every bind, so rows use the current query.
            ViewHolderBinder.setKeyword(keyword);
            if (ItemType.room_item == type) {
                // The position is passed on to the binder together with the typed item and its
                // matching holder.
                ViewHolderBinder.bindRoom(getActivity(), position, (SearchRoomInfo) item,
                        (ViewHolderContainer.SearchRoomHolder) holder);
            } else if (ItemType.user_item == type) {
                ViewHolderBinder.bindUser(getActivity(), position, (SearchUsrInfo) item,
                        (ViewHolderContainer.SearchUserHolder) holder);
            }
        }

        @Override
        public int getItemCount() {
            return results.size();
        }

        /**
         * create item view and it's holder
         */
        private View createItemView(ItemType type, ViewGroup group) {
            // The view is inflated against the parent without being attached. Room and user views
            // are then replaced by the factory's holder-carrying views.
            View view = LayoutInflater.from(activity).inflate(type.res(), group, false);
            if (ItemType.room_item == type) {
                view = ViewHolderFactory.createRoomHolder(view);
            } else if (ItemType.user_item == type) {
                view = ViewHolderFactory.createUserHolder(view);
            }
            return view;
        }

        /**
         * type of object
         */
        private ItemType typeOf(Object data) {
            // Starts from Divider so that any unknown object still maps to a valid type.
            ItemType type = ItemType.Divider;
            if (data instanceof SearchRoomInfo) {
                type = ItemType.room_item;
            } else if (data instanceof SearchUsrInfo) {
                type = ItemType.user_item;
            }
            return type;
        }
    }

    /**
     * 添加一个可点击搜索的标签
     */
    private TextView addHistoryTag(FlowLayout flowView, String word) {
        // width is used as the layout height of each tag (27dp), with the width wrapping the text.
        int width = SizeUtils.dp2px(27.0F);
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.WRAP_CONTENT, width);
        // A 10dp right margin separates neighbouring tags in the flow layout.
        margin.setMargins(SizeUtils.dp2px(0.0F), 0, SizeUtils.dp2px(10.0F), 0);

        TextView tagView = new TextView(getContext());
        tagView.setPadding(SizeUtils.dp2px(12.0F), 0, SizeUtils.dp2px(12.0F), 0);
        tagView.setTextColor(Color.parseColor("#737373"));
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        tagView.setText(word);
        tagView.setGravity(Gravity.CENTER_VERTICAL);
        tagView.setLines(1);
        tagView.setBackgroundResource(R.drawable.search_his_bg_tag);

        // Tapping a tag searches its own text, then puts that text in the box with the cursor at
        // the end.
        tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = ((TextView) v).getText().toString();
                hasMore = true;
                keyword = key;
                performSearch(keyword);
                searchEdit.setText(key);
                searchEdit.setSelection(key.length());
            }
        });

        flowView.addView(tagView, margin);
        return tagView;
    }

    /**
     * 执行搜索操作
     *
     * @param keyword
     */
    private void performSearch(String keyword) {

        // Whitespace-only input is rejected with a toast. Otherwise the untrimmed text is searched
        // and stored, so "  abc " stays as typed.
        if (TextUtils.isEmpty(keyword.trim())) {
            ToastUtils.showToast(R.string.search_edt_empty);
            return;
        }
        // Forces offset 0, the progress dialog and a clear of the old rows when the response
        // arrives.
        isNewSearch = true;

        this.keyword = keyword;
        hideSearchHistory();
        // The request is asynchronous, so the history is updated and persisted at once, before any
        // result arrives.
        loadSearchResults();
        addToHistory(keyword);
        saveSearchHistory();

        // 关闭键盘
        InputMethodManager imm = (InputMethodManager) Utils.getApp().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        // Hides the keyboard using the edit box's window token once the search is sent.
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    /**
     * 加载搜索历史
     */
    private void loadSearchHistory() {
        // Stored text is parsed as a JSON array. If parsing fails, the exception is caught and the
        // in-memory history and its display are left as they were.
        String data = PreferenceUtils.getString(Utils.getApp(), this instanceof SearchFriendFragment?
                USER_HISTORY_KEY: ROOM_HISTORY_KEY, "");
        JSONArray array = null;
        try {
            array = new JSONArray(data);
            searchHistory.clear();
            for (int i = 0; i < array.length(); i++) {
                // Each array element is stored as its string form.
                searchHistory.add(array.get(i).toString());
            }
            showSearchHistory();

            Logger.tag(pageTag).debug("getSearchHis: " + data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存搜索历史
     */
    private void saveSearchHistory() {
        // Written as a JSON array so that loadSearchHistory can read it back.
        String data = GsonUtils.toJson2(searchHistory);
        PreferenceUtils.putString(Utils.getApp(), this instanceof SearchFriendFragment?
                USER_HISTORY_KEY: ROOM_HISTORY_KEY, data);
        Logger.tag(pageTag).debug("setSearchHis: " + data);
    }

    //add to history
    private void addToHistory(String keyword) {
        // Same detached guard used throughout. It skips work once the fragment is detached and not
        // resumed.
        if (isDetached() && !isResumed()) return;

        // Keeps the list free of duplicates, with the most recent entry last. Example: with ten
        // entries a..j, adding k appends it and then drops a at index 0, leaving b..k. Searching c
        // again moves it to the end.
        if (!searchHistory.contains(keyword)) {
            if (searchHistory.size() < PAGE_SIZE) {
                searchHistory.add(keyword);
            } else {
                searchHistory.add(keyword);
                searchHistory.remove(0);
            }
        } else {
            searchHistory.remove(keyword);
            searchHistory.add(keyword);
        }
    }

    /**
     * 显示搜索历史
     */
    private void showSearchHistory() {
        if (isDetached() && !isResumed()) return;
        // Returns if the views have not been bound yet.
        if (searchHisLayout == null) return;

        if (searchHistory != null && searchHistory.size() > 0) {
            searchHisLayout.setVisibility(View.VISIBLE);
            // 逆序显示
            searchHisFlowLayout.removeAllViews();
            for (int i = searchHistory.size() - 1; i >= 0; i--) {
                String word = searchHistory.get(i);
                addHistoryTag(searchHisFlowLayout, word);
            }
        } else {
            hideSearchHistory();
        }
    }

    private void hideSearchHistory() {
        if (isDetached() && !isResumed()) return;

        if (searchHisLayout != null)
            searchHisLayout.setVisibility(View.GONE);
    }

    /**
     * 显示热门搜索
     */
    private void showHotSearch() {
        if (isDetached() && !isResumed()) return;

        // Unlike history, hot tags are added in list order.
        if (hotSearches != null && hotSearches.size() > 0) {
            searchHotLayout.setVisibility(View.VISIBLE);
            searchHotFlowLayout.removeAllViews();

            for (String word : hotSearches) {
                addHistoryTag(searchHotFlowLayout, word);
            }
        } else {
            hideHotSearch();
        }
    }

    private void hideHotSearch() {
        if (isDetached() && !isResumed()) return;

        searchHotLayout.setVisibility(View.GONE);
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    //
    // 网络请求的方法区
    //
    //////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 搜索结果处理
     */
    protected void onSearchResultReady() {
        // Restores the normal content state and the result list after a page is merged into
        // results.
        if (isDetached() && !isResumed()) return;

        //cancel loading
        dismissPregress();
        if (searchEdit != null) searchEdit.dismissDropDown();

        switchUI(0);
        contentLayout.setVisibility(View.VISIBLE);
        // Redraws rows from the updated results list.
        resultAdapter.notifyDataSetChanged();
        hideSearchHistory();
        hideHotSearch();
    }

    private void hideContentLayout() {
        if (isDetached() && !isResumed()) return;

        contentLayout.setVisibility(View.GONE);
    }

    /**
     * 搜索失败处理
     */
    protected void showSearchError() {
        if (isDetached() && !isResumed()) return;
        //cancel loading
        dismissPregress();

        // State 3 with an error message, and the content area hidden.
        switchUI(3, "", ResourceUtils.getString(R.string.something_is_wrong_please_contact), null);
        Logger.debugAll("==something_is_wrong_please_contact switchUI==");
        contentLayout.setVisibility(View.GONE);
    }

    public void loadSearchResults() {
        // Offline: when paging, the footer is reset to Normal so a later scroll can retry. The
        // error state is shown either way.
        if (!NetUtils.isNetworkAvailable()) {
            if (!isNewSearch) {
                RecyclerViewFooters.setFooterState(searchResultList, LoadingFooter.State.Normal);
            }
            showSearchError();
            return;
        }
        // A new search starts at 0. Load-more continues from the rows already held, for example
        // offset 20 after two full pages.
        int offset = 0;
        if (isNewSearch) {
            //loading
            showPregress();
        } else {
            offset = results.size();
        }

        // Asks for PAGE_SIZE rooms from offset for the logged-in user's uid and keyword. The
        // subscription is handed to addObserver.
        addObserver(MaiMaiAgent.searchRoom(WupHelper.getLoginUserId().lUid, keyword, offset, PAGE_SIZE,
                hasFilter).subscribeWith(new HttpResponseObserver() {

            public void onSuccess(Object response) {
                handleSearchResponse((HttpResponse<SearchRoomRsp>) response);
            }

            @Override
            public void onFailure(BaseException e) {
                // Only unknown-host or timeout causes switch to state 2. Every failure resets a
                // paging footer and dismisses progress.
                if ((!isDetached() || isResumed())
                        && e.getCause() != null && (e.getCause() instanceof UnknownHostException
                        || e.getCause() instanceof SocketTimeoutException)) {
                    switchUI(2);
                }
                if (!isNewSearch) {
                    RecyclerViewFooters.setFooterState(searchResultList, LoadingFooter.State.Normal);
                }
                dismissPregress();

            }
        }));
    }

    /**
     * Merges one page into results and decides whether more pages exist.
     */
    public void handleSearchResponse(HttpResponse<SearchRoomRsp> response) {
        if (isDetached() && !isResumed()) return;


        if (response.success && response.data != null) {
            SearchRoomRsp rsp = response.data;
            try {
                //初次加载
                if (rsp.vRooms.size() < PAGE_SIZE) {
                    hasMore = false;
                }
                // On the first page of a new search, the old rows are cleared and the list is
                // switched from the grid to result mode only now.
                if (isNewSearch) {
                    isNewSearch = false;
                    results.clear();
                    setupResultList();
                }
                results.addAll(rsp.vRooms);

                // Paging also stops once the total match count is reached. For example, iMatchNum
                // 20 after two pages of 10.
                if (rsp.iMatchNum == results.size()) {
                    hasMore = false;
                }
                RecyclerViewFooters.setFooterState(searchResultList, LoadingFooter.State.Normal);
                // This switches the UI to state 0, so the empty-result message below must come
                // after it to stay visible.
                onSearchResultReady();
                //没有结果
                if (results.size() == 0) {
                    switchUI(3, "", ResourceUtils.getString(R.string.search_no_search_results), null);
                }
            } catch (Exception e) {
                // Any exception while merging the page falls back to the no-results message.
                e.printStackTrace();
                switchUI(3, "", ResourceUtils.getString(R.string.search_no_search_results), null);
            }

            Logger.tag(pageTag).debug("MasterUI.getSearchLesson : --" + rsp.toString());
        } else {
            // An unsuccessful response or missing data shows the no-results message.
            switchUI(3, "", ResourceUtils.getString(R.string.search_no_search_results), null);
        }
        //stopLoading
        dismissPregress();
    }

    @Override
    public void onDestroyView() {
        // Closes any progress dialog still showing before the view is destroyed.
        dismissPregress();
        super.onDestroyView();
    }


    @Override
    protected int getLayoutId() {
        // Layout inflated for this fragment, holding every id used in findViews.
        return R.layout.fragment_search_room;
    }

    @Override
    public boolean useImmersionMode() {
        // Tells the base fragment not to use immersion mode.
        return false;
    }
}
