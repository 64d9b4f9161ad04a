/*
 * Shows an exchange screen. onCreate binds the views, pushes the header below the status bar,
 * shows a progress indicator and requests wallet data. Only a successful response fills walletData
 * and builds a one-page pager holding MyExchangeGoldsFragment, together with a MagicIndicator tab
 * strip bound to that pager. If the request fails or the response is unsuccessful, the screen
 * keeps no pages.
 */
package com.melnotia.maimai.wallet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melnotia.log.Logger;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.BaseFragmentAdapter;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.pay.WalletData;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.ui.widget.HeadView;
import com.melnotia.maimai.ui.widget.PTViewPager;
import com.melnotia.maimai.wallet.fragment.MyExchangeGoldsFragment;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class ExchangeActivity extends BaseActivity {
    /**
     * The same tag value is used by RechargeActivity, so both screens log under one tag.
     */
    private static final String TAG = "BillingManager";
    private HeadView headView;
    private MagicIndicator magicIndicator;
    private PTViewPager viewPager;
    private BaseFragmentAdapter pagerAdapter;
    /**
     * setupPager appends to this list each time it runs, so the pager must be built only once per
     * activity.
     */
    private List<String> titles = new ArrayList<>();
    /**
     * Stays null until a successful wallet response arrives, then is handed to the exchange
     * fragment.
     */
    WalletData walletData;

    @Override
    public boolean useImmersionMode() {
        StatusBarUtils.setImmersion(this);
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_exchange;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViews();
        initHeadView();
        // Order matters here. The views must be bound before initHeadView uses headView, and the
        // progress shown here is dismissed in the request's onFinish.
        showProgress();
        requestWalletData();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * The adapter is built before the indicator because the navigator's count and titles read
     * pagerAdapter.
     */
    private void initPager() {
        setupPager();
        setupIndicator();
        viewPager.setCurrentItem(0);
    }

    private void requestWalletData() {
        Observable<HttpResponse<WalletData>> observable
                = MaiMaiAgent.walletRechargePropertyInfoV2("", "");
        addObserver(observable.subscribeWith(new HttpResponseObserver<HttpResponse<WalletData>>() {
            @Override
            public void onSuccess(HttpResponse<WalletData> response) {
                onWalletDataResponse(response);
            }

            @Override
            public void onFailure(BaseException e) {
                // A failure is only logged. The pager stays unbuilt and the user sees no message
                // from this code.
                Logger.tag(TAG).debug(e, "/wallet/recharge/propertyInfo/v2 walletDataHttpResponse error");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Hides the progress indicator shown in onCreate.
                dismissProgress();
            }

            public void onWalletDataResponse(HttpResponse<WalletData> response) {
                Logger.tag(TAG).debug("/wallet/recharge/propertyInfo/v2 walletDataHttpResponse= %s ", response);
                // A response whose success flag is false is ignored, which leaves walletData null
                // and the pager empty.
                if (response.success) {
                    walletData = response.data;
                    initPager();
                }
            }
        }));
    }

    private void initHeadView() {
        // The header's right-hand action opens the wallet records screen.
        headView.setRightTvAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WalletNavigator.openRecord(getBaseActivity());
            }
        });
    }

    private void bindViews() {
        headView = (HeadView) findViewById(R.id.comm_title_ll);
        magicIndicator = (MagicIndicator) findViewById(R.id.mi_recharge);
        viewPager = (PTViewPager) findViewById(R.id.viewpager_recharge);

        adjustHeadMargin();
    }

    /**
     * On KitKat and later, the header's top margin is set to the status bar height. The cast
     * throws if the header's layout params are not RelativeLayout params.
     */
    private void adjustHeadMargin() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = StatusBarUtils.getStatusBarHeight(getContext());
            RelativeLayout.LayoutParams params
                    = (RelativeLayout.LayoutParams) headView.getLayoutParams();
            params.topMargin = statusBarHeight;
            headView.setLayoutParams(params);
        }
    }

    /**
     * Builds one page: the exchange_gold title and a fragment created with the fetched walletData.
     * Both lists are passed to the adapter together.
     */
    private void setupPager() {
        titles.add(ResourceUtils.getString(R.string.exchange_gold));
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(MyExchangeGoldsFragment.newInstance(walletData));

        pagerAdapter = new BaseFragmentAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);

    }


    private void setupIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the titles across the strip's width instead of letting them scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The tab count follows the adapter, so tabs and pages stay in step.
                return pagerAdapter.getCount();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView colorTransitionPagerTitleView = new SimplePagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(Color.parseColor("#C8FCF4"));
                colorTransitionPagerTitleView.setSelectedColor(ResourceUtils.getColor(R.color.white));
                colorTransitionPagerTitleView.setTextSize(17);
                colorTransitionPagerTitleView.setText(pagerAdapter.getPageTitle(index));
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setLineHeight(ResourceUtils.dpToPx(getContext(), 4));
                indicator.setLineWidth(ResourceUtils.dpToPx(getContext(), 21));
                indicator.setColors(ResourceUtils.getColor(R.color.white));
                indicator.setMode(2);
                indicator.setRoundRadius(ResourceUtils.dpToPx(getContext(), 2));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // ViewPagerHelper.bind keeps the tab strip's selection and scrolling in step with the
        // pager.
        ViewPagerHelper.bind(magicIndicator, viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With a single page only position 0 can occur. Both branches clear the header's
                // right-hand text and image.
                if (position == 0) {
                    headView.setRightTv("");
                    headView.setRightImg(0);
                } else if (position == 1) {
                    headView.setRightTv("");
                    headView.setRightImg(0);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

}
