/*
 * Shows the user's wallet as one scrolling RecyclerView: balances, yesterday's or this week's gift
 * and room brokerage, a dated list of income detail rows, and a payout-account row, with the fixed
 * sections attached as adapter headers above the rows. onViewCreated builds the header views, the
 * list and both tab strips, then calls loadIncomeData, which sends three independent requests.
 * Each result is stored in walletIncome, weekIncome or payoneer and drawn as soon as it arrives.
 * The date tabs switch which header block is visible, and the details tab calls loadIncomeDetails
 * to fetch one page for the chosen type and selectedDate. onResume and the two event-bus handlers
 * repeat the full reload, and the init calls must run in the order onViewCreated uses, because
 * later steps read views and lists set up by earlier ones.
 */
package com.melnotia.maimai.wallet.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.log.Logger;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.BaseFragment;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.events.GoldExchangedEvent;
import com.melnotia.maimai.events.IdleEvent;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.live.HostIncome;
import com.melnotia.maimai.net.model.pay.IncomDetailItem;
import com.melnotia.maimai.net.model.pay.Payoneer;
import com.melnotia.maimai.net.model.pay.WalletIncome;
import com.melnotia.maimai.net.model.pay.WeekIncome;
import com.melnotia.maimai.ui.wheelpicker.TimePicker;
import com.melnotia.maimai.utils.DateTimeUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.wallet.ExchangeActivity;
import com.melnotia.maimai.wallet.R;
import com.melnotia.maimai.wallet.WalletUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import org.greenrobot.eventbus.Subscribe;

/**
 * @description: 我的收入,
 */

public class MyIncomeFragment extends BaseFragment {
    /**
     * goldsText and diamondsText sit in balanceView, giftText and roomText in tabView, and
     * detailTimeText shows selectedDate in dot format; all are bound in initViews and must not be
     * touched before it runs.
     */
    private TextView goldsText;
    private TextView diamondsText;
    private TextView giftText;
    private TextView roomText;
    private TextView detailTimeText;

    /**
     * weekContainer holds the gift and room brokerage figures; selectDateTab shows it for the
     * yesterday and this-week tabs and hides it for the details tab.
     */
    private View weekContainer;
    /**
     * balanceView, tabView and payoneerView are inflated without a parent in initViews and become
     * adapter headers in initIncomeList, so they scroll together with the detail rows.
     */
    private View balanceView;
    private View tabView;
    private View helpView;
    private View exchangeView;
    private View withdrawView;
    private View payoneerView;
    private View typeContainer;

    private TextView payoneerEmailText;

    private View detailHeader;

    private RecyclerView incomeRecyclerView;

    private MagicIndicator dateIndicator;
    private MagicIndicator typeIndicator;

    /**
     * The positions in dateTitles (0 yesterday, 1 this week, 2 details) are the indexes
     * selectDateTab branches on, and typeTitles positions are the indexes loadIncomeDetails
     * branches on; both lists are filled in initDateTitles, before the navigators read their
     * sizes.
     */
    private List<String> dateTitles = new ArrayList<>(3);
    private List<String> typeTitles = new ArrayList<>(2);

    /**
     * The last successful response of each kind; each stays null until its first success, which is
     * why the click handlers and selectDateTab check for null before reading it.
     */
    WalletIncome walletIncome;
    WeekIncome weekIncome;
    Payoneer payoneer;
    /**
     * Type tab last chosen in loadIncomeDetails; it is reused when the details tab is reopened or
     * a new date is picked, so the same type is fetched again.
     */
    int selectedIndex = 0;
    /**
     * Starts as the current time, is moved back one day in initViews, and is sent to the detail
     * endpoints in compact date format.
     */
    Date selectedDate = new Date();
    /**
     * pageNumber and pageSize are only read in this fragment, so each detail request asks for page
     * 1 with up to 50 items.
     */
    int pageNumber = 1;
    int pageSize = 50;
    private IncomeDetailAdapter incomeAdapter;

    /**
     * Neither tab strip is tied to a ViewPager, so each FragmentContainerHelper is what moves the
     * indicator line when handlePageSelected is called with the new position.
     */
    private FragmentContainerHelper dateIndicatorHelper;


    /**
     * Extra header inflated by showHostIncome; it is kept so the previous one can be removed
     * before a new one is added and so loadIncomeDetails can remove it when the list reloads.
     */
    private View hostHeaderView;
    private FragmentContainerHelper typeIndicatorHelper;

    public MyIncomeFragment() {
    }

    /**
     * Returns a fragment with an empty arguments bundle; the fragment reads no arguments, and all
     * of its state comes from network responses.
     */
    public static MyIncomeFragment newInstance() {
        MyIncomeFragment fragment = new MyIncomeFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_myincome;
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated( View view,  Bundle savedInstanceState) {
        // initViews binds the views that the later steps use, initDateTitles fills the lists the
        // navigators count, and initIncomeList creates incomeAdapter before initDateTabs calls
        // selectDateTab(0), which clears that adapter's data.
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initDateTitles();
        initIncomeList();
        initDateTabs();
        initTypeTabs();
        loadIncomeData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume follows onViewCreated on first display, so the wallet requests are sent twice
        // then; each success simply overwrites the stored response and the bound text.
        loadIncomeData();
    }

    /**
     * Both handlers share a name and differ only by event type. Any GoldExchangedEvent or IdleEvent
     * delivered here triggers a full reload of the wallet data.
     */
    @Subscribe
    public void onGoldEx(GoldExchangedEvent event) {
        loadIncomeData();
    }

    @Subscribe
    public void onGoldEx(IdleEvent event) {
        loadIncomeData();
    }

    private void initDateTitles() {
        // Called once per view creation; the order of the add calls fixes each tab's index.
        dateTitles.add(ResourceUtils.getString(R.string.yesterday));
        dateTitles.add(ResourceUtils.getString(R.string.this_week));
        dateTitles.add(ResourceUtils.getString(R.string.details));

        typeTitles.add(ResourceUtils.getString(R.string.gift));
        typeTitles.add(ResourceUtils.getString(R.string.room));
    }

    private void initDateTabs() {
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        // In adjust mode the navigator shares its width equally among the titles instead of
        // letting them scroll, so the three date tabs each take a third.
        commonNavigator.setAdjustMode(true);
        CommonNavigatorAdapter adapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return dateTitles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int position) {
                SimplePagerTitleView titleView = new SimplePagerTitleView(context);
                titleView.setNormalColor(ResourceUtils.getColor(R.color.gray99));
                titleView.setSelectedColor(ResourceUtils.getColor(R.color.gray33));
                titleView.setTextSize(15);
                titleView.setText(dateTitles.get(position));
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectDateTab(position);
                    }
                });
                return titleView;
            }
            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setLineHeight(ResourceUtils.dpToPx(getContext(), 4));
                linePagerIndicator.setLineWidth(ResourceUtils.dpToPx(getContext(), 21));
                linePagerIndicator.setColors(ResourceUtils.getColor(R.color.green07f5e2));
                linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                linePagerIndicator.setRoundRadius(ResourceUtils.dpToPx(getContext(), 2));
                return linePagerIndicator;
            }
        };
        commonNavigator.setAdapter(adapter);
        dateIndicator.setNavigator(commonNavigator);
        dateIndicatorHelper = new FragmentContainerHelper(dateIndicator);
        // Selects the yesterday tab at start; this needs incomeAdapter, typeContainer,
        // detailHeader and weekContainer already set, because that branch changes their visibility
        // and clears the adapter's data.
        selectDateTab(0);
    }

    private void initTypeTabs() {
        // Built like the date strip, but a title click loads the detail list for that type
        // directly; nothing is selected here, since the selection is made when the details tab
        // calls loadIncomeDetails.
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdjustMode(true);
        CommonNavigatorAdapter adapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return typeTitles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int position) {
                SimplePagerTitleView titleView = new SimplePagerTitleView(context);
                titleView.setPadding(0,0,0,0);
                titleView.setNormalColor(ResourceUtils.getColor(R.color.greenffadf2f7));
                titleView.setSelectedColor(ResourceUtils.getColor(R.color.greenff11d1ff));
                titleView.setTextSize(13);
                titleView.setText(typeTitles.get(position));
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadIncomeDetails(position);
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setLineHeight(ResourceUtils.dpToPx(getContext(), 4));
                linePagerIndicator.setLineWidth(ResourceUtils.dpToPx(getContext(), 21));
                linePagerIndicator.setColors(ResourceUtils.getColor(R.color.greenff11d1ff));
                linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                linePagerIndicator.setRoundRadius(ResourceUtils.dpToPx(getContext(), 2));
                return linePagerIndicator;
            }
        };
        commonNavigator.setAdapter(adapter);
        typeIndicator.setNavigator(commonNavigator);
        typeIndicatorHelper = new FragmentContainerHelper(typeIndicator);

    }


    /**
     * Records the type, moves the type indicator, empties the list and drops any host header, then
     * sends one request whose callbacks clear the list again and fill it. An empty or failed
     * response adds one placeholder item with mmid -1000, which bindItem draws as the empty view.
     * For example, if the room request succeeds with zero items, the list shows exactly one
     * empty-state row.
     */
    private void loadIncomeDetails(int index) {
        this.selectedIndex = index;
        typeIndicatorHelper.handlePageSelected(index);
        detailHeader.setVisibility(View.VISIBLE);
        // Clearing and notifying before the request makes the old type's rows disappear at once
        // instead of staying until the reply arrives.
        incomeAdapter.getData().clear();
        if (hostHeaderView != null) incomeAdapter.removeHeaderView(hostHeaderView);
        incomeAdapter.notifyDataSetChanged();
        // Index 0 uses the gift endpoint, 1 the room endpoint and 2 the chat endpoint; every
        // branch sends the same page values and the same selectedDate.
        if (index == 0) {
            // The date is sent in compact format, while detailTimeText shows the dot format of the
            // same date.
            addObserver(MaiMaiAgent.walletIncomeGift(pageNumber, pageSize, DateTimeUtils.formatCompactDate(selectedDate)).subscribeWith(new HttpResponseObserver<HttpResponse<List<IncomDetailItem>>>() {
                @Override
                public void onSuccess( HttpResponse<List<IncomDetailItem>> response) {
                    handleResponse(response);
                }

                @Override
                public void onFailure( BaseException exception) {
                    // A failed request draws the same single placeholder row as an empty result,
                    // so the user sees the empty state either way.
                    Logger.tag("BillingManager").debug(exception, "http response walletIncomeGift error");
                    incomeAdapter.getData().clear();
                    IncomDetailItem detailItem = new IncomDetailItem();
                    detailItem.mmid = -1000;
                    incomeAdapter.addData(detailItem);
                }

                public void handleResponse( HttpResponse<List<IncomDetailItem>> response) {
                    Logger.tag("BillingManager").debug("http response walletIncomeGift=%s", response);
                    incomeAdapter.getData().clear();
                    // Rows are added only when the call succeeded and returned at least one item;
                    // otherwise the placeholder keeps the list from showing headers only.
                    if (response.success && response.data.size() > 0) {
                        incomeAdapter.addData(response.data);
                    } else {
                        // placeholder item that renders the empty state
                        IncomDetailItem detailItem = new IncomDetailItem();
                        detailItem.mmid = -1000;
                        incomeAdapter.addData(detailItem);
                    }
                }
            }));
        } else if (index == 1) {
            // Same flow as the gift branch, but the rows come from the room endpoint.
            addObserver(MaiMaiAgent.walletIncomeRoom( pageNumber, pageSize, DateTimeUtils.formatCompactDate(selectedDate)).subscribeWith(new HttpResponseObserver<HttpResponse<List<IncomDetailItem>>>() {
                @Override
                public void onSuccess( HttpResponse<List<IncomDetailItem>> response) {
                    handleResponse(response);
                }

                @Override
                public void onFailure( BaseException exception) {
                    Logger.tag("BillingManager").debug(exception, "http response walletIncomeRoom error");
                    incomeAdapter.getData().clear();
                    IncomDetailItem detailItem = new IncomDetailItem();
                    detailItem.mmid = -1000;
                    incomeAdapter.addData(detailItem);
                }

                public void handleResponse( HttpResponse<List<IncomDetailItem>> response) {
                    Logger.tag("BillingManager").debug("http response walletIncomeRoom=%s", response);
                    incomeAdapter.getData().clear();
                    if (response.success && response.data.size() > 0) {
                        incomeAdapter.addData(response.data);
                    } else {
                        IncomDetailItem detailItem = new IncomDetailItem();
                        detailItem.mmid = -1000;
                        incomeAdapter.addData(detailItem);
                    }
                }
            }));
        } else if (index == 2) {
            // Same clear-then-fill flow as the other branches, using the chat endpoint.
            addObserver(MaiMaiAgent.walletIncomeChat(pageNumber, pageSize, DateTimeUtils.formatCompactDate(selectedDate)).subscribeWith(new HttpResponseObserver<HttpResponse<List<IncomDetailItem>>>() {
                @Override
                public void onSuccess(HttpResponse<List<IncomDetailItem>> response) {
                    handleResponse(response);
                }


                @Override
                public void onFailure(BaseException exception) {
                    Logger.tag("BillingManager").debug(exception, "http response walletIncomeRoom error");
                    incomeAdapter.getData().clear();
                    IncomDetailItem detailItem = new IncomDetailItem();
                    detailItem.mmid = -1000;
                    incomeAdapter.addData(detailItem);
                }

                public void handleResponse( HttpResponse<List<IncomDetailItem>> response) {
                    Logger.tag("BillingManager").debug("http response walletIncomeRoom=%s", response);
                    incomeAdapter.getData().clear();
                    if (response.success && response.data.size() > 0) {
                        incomeAdapter.addData(response.data);
                    } else {
                        IncomDetailItem detailItem = new IncomDetailItem();
                        detailItem.mmid = -1000;
                        incomeAdapter.addData(detailItem);
                    }
                }
            }));
        }

    }

    /**
     * Returns early when the fragment has no activity, since inflating needs one. It writes the
     * three totals as decimal text through string concatenation, then swaps the header so at most
     * one host header exists; because the adapter appends headers, it appears below payoneerView.
     */
    private void showHostIncome(HostIncome income) {
        if(getActivity() == null) return;
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.wallet_host_order_header, null);
        TextView thisWeekly = headerView.findViewById(R.id.host_order_weekly);
        TextView lastWeekly = headerView.findViewById(R.id.host_order_last_weekly);
        TextView thisMonth = headerView.findViewById(R.id.host_order_month);
        thisWeekly.setText(income.thisWeek + "");
        lastWeekly.setText(income.lastWeek + "");
        thisMonth.setText(income.thisMonth + "");

        if (hostHeaderView != null) incomeAdapter.removeHeaderView(hostHeaderView);
        incomeAdapter.addHeaderView(headerView);
        hostHeaderView = headerView;
    }

    private void selectDateTab(int index) {
        // The indicator moves first, whatever the index; any index other than 0 or 1 falls into
        // the details branch.
        dateIndicatorHelper.handlePageSelected(index);
        if (index == 0) {
            typeContainer.setVisibility(View.GONE);
            detailHeader.setVisibility(View.GONE);
            typeIndicator.setVisibility(View.GONE);
            weekContainer.setVisibility(View.VISIBLE);
            // Shows the cached yesterday figures; if the wallet response has not arrived yet,
            // giftText and roomText keep their current text until loadIncomeData fills them.
            if(walletIncome != null) showBrokerage(walletIncome.yesterdayGiftBrokerage, walletIncome.yesterdayRoomBrokerage);
            incomeAdapter.getData().clear();
        } else if (index == 1) {
            typeContainer.setVisibility(View.GONE);
            typeIndicator.setVisibility(View.GONE);
            detailHeader.setVisibility(View.GONE);
            weekContainer.setVisibility(View.VISIBLE);
            // Uses the cached week response; for example, if weekIncome holds gift 120 and room
            // 30, the labels read "120" and "30".
            if(weekIncome != null) showBrokerage(weekIncome.giftBrokerage, weekIncome.roomBrokerage);
            incomeAdapter.getData().clear();
        } else {
            typeContainer.setVisibility(View.VISIBLE);
            typeIndicator.setVisibility(View.VISIBLE);
            detailHeader.setVisibility(View.VISIBLE);
            weekContainer.setVisibility(View.GONE);
            // Reloads the details for the type chosen last time (gift on first use), so switching
            // back to this tab always fetches fresh rows for selectedDate.
            loadIncomeDetails(selectedIndex);
        }


    }

    private void showBrokerage(long gift, long room) {
        // Concatenating with an empty string turns each long into plain decimal text with no
        // grouping or units.
        giftText.setText("" + gift);
        roomText.setText("" + room);
    }


    private void initViews( View view) {
        incomeRecyclerView  = (RecyclerView) findViewById(R.id.income_recycler_view);

        // Inflated with a null parent so they can be handed to the adapter as header views rather
        // than added to the fragment layout.
        balanceView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_myincome_balance, null);
        tabView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_myincome_tab, null);
        payoneerView = LayoutInflater.from(getContext()).inflate(R.layout.payonneer, null);

        goldsText = balanceView.findViewById(R.id.golds_text);
        diamondsText = balanceView.findViewById(R.id.diamonds_text);


        giftText = tabView.findViewById(R.id.gift_text);
        roomText = tabView.findViewById(R.id.room_text);

        dateIndicator = tabView.findViewById(R.id.income_tab_date);
        typeIndicator = tabView.findViewById(R.id.income_tab_type);
        detailHeader = tabView.findViewById(R.id.detail_header);
        typeContainer = tabView.findViewById(R.id.income_tab_type_container);
        detailTimeText = tabView.findViewById(R.id.detail_time);
        weekContainer = tabView.findViewById(R.id.weekContainer);
        weekContainer = tabView.findViewById(R.id.weekContainer);
        exchangeView = (View) balanceView.findViewById(R.id.exchange);
        helpView =balanceView.findViewById(R.id.income_help);
        withdrawView =balanceView.findViewById(R.id.withdraw);
        payoneerEmailText =payoneerView.findViewById(R.id.text);

        withdrawView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until the first wallet response has been stored.
                if (walletIncome == null) {
                    return;
                }
                // When the wallet response marks withdrawal as open, its url is opened through
                // WalletUtils; otherwise a dialog tells the user that withdrawal is not open yet.
                if(walletIncome.open) {
                    WalletUtils.openUrl((Context) getActivity(), walletIncome.url, "");
                } else {
                    PTPowerDialog.Companion.builder(getActivity())
                            .content(R.string.withdraw_will_open)
                            .sure(R.string.ok)
                            .show();
                }

            }
        });

        exchangeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyIncomeFragment.this.startActivity(new Intent(v.getContext(), ExchangeActivity.class));
            }
        });

        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help dialog is shown only when a non-empty tip has arrived; otherwise the
                // tap does nothing.
                if (walletIncome == null || TextUtils.isEmpty(walletIncome.tip)) {
                    return;
                }
                PTPowerDialog.Companion.builder(getActivity())
                        .content(walletIncome.tip)
                        .sure(R.string.ok)
                        .show();
            }
        });

        // details default to yesterday
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls over month and year boundaries, so a start of March 1 gives the last
        // day of February, and January 1 gives December 31 of the previous year.
        calendar.setTime(selectedDate);
        calendar.add(Calendar.DATE, -1);
        selectedDate = calendar.getTime();
        // The label is set here because the picker callback is the only other place that updates
        // it.
        detailTimeText.setText(DateTimeUtils.formatDotDate(selectedDate));
        detailTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
    }

    private void initIncomeList() {
        // The detail rows are stacked vertically under the three headers.
        incomeRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        incomeAdapter = new IncomeDetailAdapter(R.layout.fragment_myincome_item);
        incomeRecyclerView.setAdapter(incomeAdapter);
        // Item animations are off, so the clear-and-refill in loadIncomeDetails redraws the rows
        // without animating them.
        incomeRecyclerView.setItemAnimator(null);
        // The adapter starts with no headers, then gets balance, tabs and payout row in that
        // order; that order is the on-screen order from top to bottom.
        incomeAdapter.removeAllHeaderView();
        incomeAdapter.addHeaderView(balanceView);
        incomeAdapter.addHeaderView(tabView);
        incomeAdapter.addHeaderView(payoneerView);
    }


    /**
     * Sends the wallet, week and payout-account requests together, with no ordering between them.
     * Only the wallet reply touches the balance and brokerage text; the week reply is only stored
     * until the this-week tab is selected; the payout reply is bound through bindPayoneer. Failed
     * requests are logged, except the payout one, and leave the earlier values in place.
     */
    private void loadIncomeData() {
        addObserver(MaiMaiAgent.walletIncomeMy().subscribeWith(new HttpResponseObserver<HttpResponse<WalletIncome>>() {
            @Override
            public void onSuccess( HttpResponse<WalletIncome> response) {
                handleResponse(response);
            }

            @Override
            public void onFailure( BaseException exception) {
                Logger.tag("BillingManager").debug(exception, "http response walletIncomeMy error");
            }

            public void handleResponse( HttpResponse<WalletIncome> response) {
                Logger.tag("BillingManager").debug("http response walletIncomeMy=%s", response);
                if (response.success) {
                    walletIncome = response.data;
                    goldsText.setText("" + response.data.mCoinBalance);
                    diamondsText.setText("" + response.data.amethystBalance);
                    // The withdraw button is shown only when the wallet data allows withdrawal,
                    // and hidden again if a later response does not.
                    if(walletIncome != null && walletIncome.canDraw) {
                        withdrawView.setVisibility(View.VISIBLE);
                    } else {
                        withdrawView.setVisibility(View.GONE);
                    }
                    // Writes yesterday's gift and room brokerage into the shared labels each time
                    // this response arrives.
                    showBrokerage(response.data.yesterdayGiftBrokerage, response.data.yesterdayRoomBrokerage);
                }
            }
        }));
        addObserver(MaiMaiAgent.walletIncomeWeek().subscribeWith(new HttpResponseObserver<HttpResponse<WeekIncome>>() {
            @Override
            public void onSuccess( HttpResponse<WeekIncome> response) {
                handleResponse(response);
            }

            @Override
            public void onFailure( BaseException exception) {
                Logger.tag("BillingManager").debug(exception, "http response walletIncomeMy error");
            }

            public void handleResponse( HttpResponse<WeekIncome> response) {
                Logger.tag("BillingManager").debug("http response walletIncomeWeek=%s", response);
                if (response.success) {
                    // Only stored here; selectDateTab(1) reads it when the user opens the
                    // this-week tab.
                    weekIncome = response.data;
                }
            }
        }));
        addObserver(MaiMaiAgent.getPayoneer().subscribeWith(new HttpResponseObserver<HttpResponse<Payoneer>>() {
            @Override
            public void onSuccess( HttpResponse<Payoneer> response) {
                handleResponse(response);
            }

            public void handleResponse( HttpResponse<Payoneer> response) {
                if (response.success) {
                    // The stored value is what the click listener in bindPayoneer reads at tap
                    // time, so a later response changes what a tap opens.
                    payoneer = response.data;
                    bindPayoneer();
                }
            }

            @Override
            public void onFailure( BaseException exception) {

            }
        }));
    }

    @Override
    public boolean useImmersionMode() {
        return false;
    }

    /**
     * Does nothing until a payout-account response exists. needShow sets the row's visibility, and
     * status 1 shows the bound email and hides the arrow. The click listener is set again on each
     * bind and reads the payoneer field when tapped.
     */
    private void bindPayoneer() {
        if(payoneer != null) {
            Logger.tag("BillingManager").debug("payoneer: %s", payoneer);
            if(payoneer.needShow) {
                payoneerView.setVisibility(View.VISIBLE);
            } else {
                payoneerView.setVisibility(View.GONE);
            }
            if(payoneer.status == 1) {
                payoneerEmailText.setText("" + payoneer.email);
                payoneerView.findViewById(R.id.arrow).setVisibility(View.GONE);
            }
            payoneerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(payoneer.status == 1) {
                        // The toast for an already-bound account does not stop the tap; the
                        // registration URL below is still opened if present.
                        ToastUtils.showToast(R.string.has_bind_payoneer);
                    }
                    Logger.tag("BillingManager").debug("payoneer: %s", payoneer.regUrl);
                    // URLs containing the checked keyword are parsed as intent URIs; any other
                    // non-empty URL is opened through WalletUtils, and an empty one does nothing.
                    if(!TextUtils.isEmpty(payoneer.regUrl) && payoneer.regUrl.contains("payoneer")) {
                        try {
                            // URI_INTENT_SCHEME lets the string carry a full intent description;
                            // the steps below then add the browsable category and clear any
                            // component and selector from it.
                            Intent schemeIntent = Intent.parseUri(payoneer.regUrl, Intent.URI_INTENT_SCHEME);
                            schemeIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                            // Clearing component and selector means only activities that accept
                            // browsable intents can receive it, not a component named in the URI.
                            schemeIntent.setComponent(null);
                            schemeIntent.setSelector(null);
                            // setFlags replaces any flags parsed from the URI with just
                            // FLAG_ACTIVITY_NEW_TASK.
                            schemeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(schemeIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if(!TextUtils.isEmpty(payoneer.regUrl)) {
                        WalletUtils.openUrl((Context) getActivity(), payoneer.regUrl, "");
                    }
                }
            });
        }
    }


    /**
     * One row layout serves both real income rows and the single placeholder row; the fixed
     * sections of the screen are headers, not items.
     */
    class IncomeDetailAdapter extends BaseQuickAdapter<IncomDetailItem, BaseViewHolder> {

        public IncomeDetailAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert( BaseViewHolder holder,  IncomDetailItem item) {
            bindItem(holder, item);
        }

        protected void bindItem( BaseViewHolder holder, IncomDetailItem item) {
            // mmid -1000 is the marker loadIncomeDetails uses for its placeholder; such a row
            // shows only the empty view, while any other row shows its amount and mmid as text.
            if(item.mmid == -1000) {
                holder.getView(R.id.empty).setVisibility(View.VISIBLE);
                holder.getView(R.id.income_item_container).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.empty).setVisibility(View.GONE);
                holder.getView(R.id.income_item_container).setVisibility(View.VISIBLE);
                holder.setText(R.id.income_item, "" + item.amount);
                holder.setText(R.id.income_item_id, item.mmid + "");
            }

        }
    }

    /**
     * Only the first three of the six column flags are enabled, and all unit labels are blank. The
     * picker opens at the current date, not at selectedDate. Choosing a date updates selectedDate
     * and its label, then reloads the detail list for selectedIndex.
     */
    public void showDatePicker() {
        TimePicker pvTime = new TimePicker.Builder(getContext(), new TimePicker.OnDateSelectListener() {
            @Override
            public void onDateSelect(Date date, View v) {//选中事件回调
                // The picked Date replaces selectedDate as a whole, so later requests send that
                // day in compact form.
                selectedDate = date;
                detailTimeText.setText(DateTimeUtils.formatDotDate(selectedDate));
                loadIncomeDetails(selectedIndex);
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("", "", "", "", "", "")
                .setCenterLabel(false)
                .setDividerColor(Color.DKGRAY)
                .setContentTextSize(21)
                .setDecorView((ViewGroup) null)
                .build();
        pvTime.setDate(Calendar.getInstance());
        pvTime.show();
    }

    private void updateTotal(long balance) {

    }
}
