package com.melnotia.maimai.module.faq;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.UrlConfig;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.log.LogManager;
import com.melnotia.maimai.module.launch.Navigator;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.faq.FaqCategory;
import com.melnotia.maimai.net.model.faq.FaqChatItem;
import com.melnotia.maimai.net.model.faq.FaqItem;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.ui.widget.HeadView;
import com.melnotia.maimai.utils.ActivityUtils;
import com.melnotia.maimai.utils.MessageUtils;
import com.melnotia.maimai.utils.PreferenceUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FAQActivity extends BaseActivity implements View.OnClickListener {

    /**
     * This stays null until the first successful category fetch.
     */
    List<FaqCategory> categories;

    private HeadView headView;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    private LinearLayoutManager layoutManager;
    private FaqAdapter adapter;

    private TextView cat1Tab;
    private TextView cat2Tab;
    private TextView cat3Tab;
    private TextView cat4Tab;
    private TextView cat5Tab;
    private TextView cat6Tab;

    private TextView showMoreRedPoint;


    /**
     * The slide animation is applied after startActivity so it covers this transition.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, FAQActivity.class);
        context.startActivity(starter);
        ActivityUtils.slideInFromRight(context);
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initData();
        initViews();
        setupList();
        setupRefresh();
        loadFrequentFaqs();
        LogManager.getInstance().uploadAll();
    }

    private void initViews() {
        headView = findViewById(R.id.comm_title_ll);
        recyclerView = findViewById(com.melnotia.kitolite.R.id.recycler_view);
        refreshLayout = findViewById(R.id.refreshLayout);
        headView.setTitleText(getString(R.string.kito_team));

        cat1Tab = findViewById(R.id.cat1);
        cat2Tab = findViewById(R.id.cat2);
        cat3Tab = findViewById(R.id.cat3);
        cat4Tab = findViewById(R.id.cat4);
        cat5Tab = findViewById(R.id.cat5);
        cat6Tab = findViewById(R.id.cat6);
        showMoreRedPoint = findViewById(R.id.show_more_red_point);

        cat1Tab.setOnClickListener(this);
        cat2Tab.setOnClickListener(this);
        cat3Tab.setOnClickListener(this);
        cat4Tab.setOnClickListener(this);
        cat5Tab.setOnClickListener(this);
        cat6Tab.setOnClickListener(this);
        cat6Tab.setOnClickListener(this);

    }

    private void loadFrequentFaqs() {
        addObserver(MaiMaiAgent.userFaqFrequent().subscribeWith(new HttpResponseObserver<HttpResponse<List<FaqCategory>>>() {
            @Override
            public void onSuccess(HttpResponse<List<FaqCategory>> result) {
                handleCategories(result);
            }

            @Override
            public void onFailure(BaseException e) {
                e.printStackTrace();
            }

            public void handleCategories(HttpResponse<List<FaqCategory>> result) {
                if (result.isOk()) {
                    categories = result.data;
                    // The fetched list can be shorter than the selected tab's index. In that case
                    // the adapter keeps whatever it showed before.
                    if (selectedIndex < categories.size()) {
                        // addData appends, so the old rows are cleared first to avoid mixing two
                        // categories.
                        adapter.getData().clear();
                        adapter.notifyDataSetChanged();
                        showCategoryItems(categories.get(selectedIndex));
                    }

                    // Tab labels are replaced only when at least six categories arrive, one per
                    // tab at indices 0 to 5. With fewer, every tab keeps its layout text.
                    if (categories.size() > 5) {
                        cat1Tab.setText(categories.get(0).name);
                        cat2Tab.setText(categories.get(1).name);
                        cat3Tab.setText(categories.get(2).name);
                        cat4Tab.setText(categories.get(3).name);
                        cat5Tab.setText(categories.get(4).name);
                        cat6Tab.setText(categories.get(5).name);
                    }
                }

            }

            @Override
            public void onFinish() {
                // onFinish is reached after success and failure alike, so the refresh layout call
                // below is made in both cases.
                super.onFinish();
                refreshLayout.finishRefresh();
            }

        }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is refetched on every resume, not only on create, so the red point is recomputed
        // each time the screen returns to the front.
        loadUserFaqList();
    }

    private void loadUserFaqList() {
        // Only the items returned for the arguments 0 and 20 are counted toward the red point.
        addObserver(MaiMaiAgent.userFaqList(0, 20).subscribeWith(new HttpResponseObserver<HttpResponse<List<FaqChatItem>>>() {
            @Override
            public void onSuccess(HttpResponse<List<FaqChatItem>> result) {
                handleChatItems(result);
            }

            @Override
            public void onFailure(BaseException e) {
                Logger.debug(e, "userFaqList error");
            }

            public void handleChatItems(HttpResponse<List<FaqChatItem>> result) {
                Logger.debug("userFaqList %s", result);
                if (result.success) {
                    List<FaqChatItem> items = result.data;
                    long count = countNewFaqServices(items);
                    // Any id not yet stored shows the red point. When there are none, or the list
                    // is null, it is hidden.
                    if (count > 0) {
                        showMoreRedPoint.setVisibility(View.VISIBLE);
                    } else {
                        showMoreRedPoint.setVisibility(View.GONE);
                    }
                }
            }
        }));
    }

    // Counts ids from the list that are not yet stored under "faqServiceIds".
    public long countNewFaqServices(List<FaqChatItem> items) {
        if (items != null) {
            Set<String> userIds = MessageUtils.collectFaqUserIds(items);
            Set<String> senIds = PreferenceUtils.getStringSet(Utils.getApp(), "faqServiceIds", new HashSet<>());
            // removeAll changes userIds in place. For example, ids {a, b, c} with stored {b} leave
            // {a, c}, so the count is 2.
            userIds.removeAll(senIds);
            return userIds.size();
        }
        // A null list counts as no new ids.
        return 0;
    }

    /**
     * Tabs set this to 0 through 4. It survives refreshes, so a reload reshows the same tab.
     */
    int selectedIndex = 0;

    private void showSelectedCategory() {
        if (categories == null || selectedIndex >= categories.size()) {
            loadFrequentFaqs();
        } else {
            // The list is cleared before adding because addData appends.
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
            showCategoryItems(categories.get(selectedIndex));
        }
    }

    private void showCategoryItems(FaqCategory category) {
        adapter.addData(category.items);
    }

    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadFrequentFaqs();
            }
        });
    }

    private void setupList() {
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FaqAdapter();
        recyclerView.setAdapter(adapter);
        // Without an item animator, the clear-then-add swap shows the new rows at once.
        recyclerView.setItemAnimator(null);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                FaqItem item = (FaqItem) adapter.getItem(position);
                // An item with a null url does nothing when clicked.
                if (item.url != null) {
                    // The base is joined with exactly one slash either way. For example, "/x" and
                    // "x" both become h5Url + "/x".
                    if (item.url.startsWith("/")) {
                        String url = UrlConfig.UrlStrings.h5Url + item.url;
                        Navigator.openWebViewWithView(getBaseActivity(), item.name, url, null);
                    } else {
                        String url = UrlConfig.UrlStrings.h5Url + "/" +item.url;
                        Navigator.openWebViewWithView(getBaseActivity(), item.name, url, null);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cat1:
                selectedIndex = 0;
                break;
            case R.id.cat2:
                selectedIndex = 1;
                break;
            case R.id.cat3:
                selectedIndex = 2;
                break;
            case R.id.cat4:
                selectedIndex = 3;
                break;
            case R.id.cat5:
                selectedIndex = 4;
                break;
            case R.id.cat6:
                FAQChatActivity.start(v.getContext());
                break;
            default:
                break;
        }
        // Runs after every tab click. If categories have not loaded yet, or the selected index is
        // past the loaded list, it fetches again instead of showing items.
        showSelectedCategory();
    }

    @Override
    public boolean useImmersionMode() {
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.white));
        // Light mode keeps the status bar content readable on the white color set just above.
        StatusBarUtils.setLightMode(this, true);
        return false;
    }

    private void initData() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_system_faq;
    }


    class FaqAdapter extends BaseQuickAdapter<FaqItem, BaseViewHolder> {
        private FaqAdapter() {
            super(R.layout.activity_system_faq_list_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, FaqItem item) {
            bindItem(helper, item);
        }

        protected void bindItem(BaseViewHolder helper, FaqItem item) {
            helper.setText(R.id.faq_title, item.name);
        }

    }

}
