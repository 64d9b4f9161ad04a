/*
 * Shows the wallet screen as a three-page pager (wallet, silver and income fragments) with a
 * MagicIndicator tab strip, built straight away in onCreate. It also creates a
 * HuaweiBillingManager, exposes it through onRoomLeft and forwards each activity result to it
 * after the superclass. As a TakePhotoActivity it registers a photo listener: progress is shown
 * when a photo is taken. After an upload the progress is hidden, and the screen either shows a
 * failure toast or posts the server URL on the event bus. The header's right-hand text changes
 * with the selected page.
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

import com.melnotia.maimai.analytics.FirstTimeTracker;
import com.melnotia.maimai.base.BaseFragmentAdapter;
import com.melnotia.maimai.base.TakePhotoActivity;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.ImageUploadedEvent;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.ui.widget.HeadView;
import com.melnotia.maimai.ui.widget.PTViewPager;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.wallet.fragment.MyIncomeFragment;
import com.melnotia.maimai.wallet.fragment.MySilverFragment;
import com.melnotia.maimai.wallet.fragment.MyWalletFragment;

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

/**
 * Description :  钱包
 */

public class RechargeActivity extends TakePhotoActivity {
    private static final String TAG = "BillingManager";
    private HeadView headView;
    private MagicIndicator magicIndicator;
    private PTViewPager viewPager;
    private BaseFragmentAdapter pagerAdapter;
    /**
     * Created first in onCreate, so it exists by the time onActivityResult forwards results to it.
     */
    private HuaweiBillingManager payHandler;
    /**
     * setupPager appends to this list, so the pager must be built only once.
     */
    private List<String> titles = new ArrayList<>();

    @Override
    public boolean useImmersionMode() {
        StatusBarUtils.setImmersion(this);
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The billing handler comes first. Views are then bound before bindHeadAction and
        // initPager use them.
        initPayHandler();
        bindViews();
        bindHeadAction();
        initPager();
        // Passes the Show_Recharge event to FirstTimeTracker every time this screen is created.
        FirstTimeTracker.trackFirstEvent("Show_Recharge");

        setResultListener(new PhotoResultListener() {
            @Override
            public void onPhotoTaken(int photoId, String path) {
                // Progress appears as soon as a photo is taken. Only onUploadFailed and
                // onUploadSuccess dismiss it.
                showProgress();
            }

            @Override
            public void onTakeFailed(int photoId) {
            }

            @Override
            public void onUploadFailed(int type, String message) {
                // The message argument is not shown. The toast uses the generic failed string
                // instead.
                dismissProgress();
                ToastUtils.showToast(R.string.failed);
            }

            @Override
            public void onUploadSuccess(int photoId, String localPath, String serverUrl) {
                dismissProgress();
                // The uploaded file's server URL is posted as an ImageUploadedEvent on the event bus for
                // whichever subscriber handles it.
                EventBusHelper.postMessage(new ImageUploadedEvent(serverUrl));
            }
        });
    }

    private void initPayHandler() {
        payHandler = new HuaweiBillingManager();
    }

    /**
     * Returns the handler created in initPayHandler and has no other effect.
     */
    public HuaweiBillingManager onRoomLeft() {
        return payHandler;
    }


    /**
     * The adapter is built before the indicator because the navigator reads pagerAdapter for its
     * count and titles.
     */
    private void initPager() {
        setupPager();
        setupIndicator();
        viewPager.setCurrentItem(0);
    }

    private void bindHeadAction() {
        headView.setRightTvAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header's right-hand action opens the wallet records screen.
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

    private void adjustHeadMargin() {
        // On KitKat and later, the header's top margin equals the status bar height. The cast
        // throws if the parent layout does not use RelativeLayout params.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = StatusBarUtils.getStatusBarHeight(getContext());
            RelativeLayout.LayoutParams params
                    = (RelativeLayout.LayoutParams) headView.getLayoutParams();
            params.topMargin = statusBarHeight;
            headView.setLayoutParams(params);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The superclass gets each result first, then the billing handler receives it too. Nothing
        // is forwarded if the handler is null.
        if (payHandler != null) {
            payHandler.handleActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * Titles and fragments are added in the same order: wallet, silver, income. onPageSelected
     * depends on positions 0 to 2 following this order.
     */
    private void setupPager() {
        titles.add(ResourceUtils.getString(R.string.recharge_mywallet));
        titles.add(ResourceUtils.getString(R.string.my_silver));
        titles.add(ResourceUtils.getString(R.string.recharge_myincome));

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(MyWalletFragment.newInstance());
        fragments.add(MySilverFragment.newInstance());
        fragments.add(MyIncomeFragment.newInstance());
        pagerAdapter = new BaseFragmentAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // The offscreen limit equals the page count of 3, so the pager keeps all three fragments
        // alive instead of recreating them on swipes.
        viewPager.setOffscreenPageLimit(fragments.size());
    }


    private void setupIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the three titles across the strip's width.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The tab count follows the adapter, so adding a page here also adds a tab.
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
                // Sizes are converted from dp: a 21 by 4 dp white line with 2 dp rounded corners.
                indicator.setLineHeight(ResourceUtils.dpToPx(getContext(), 4));
                indicator.setLineWidth(ResourceUtils.dpToPx(getContext(), 21));
                indicator.setColors(ResourceUtils.getColor(R.color.white));
                indicator.setMode(2);
                indicator.setRoundRadius(ResourceUtils.dpToPx(getContext(), 2));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // ViewPagerHelper.bind keeps the tab strip in step with the pager's scrolling and
        // selection.
        ViewPagerHelper.bind(magicIndicator, viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Wallet and silver (positions 0 and 1) show the details label, whose click opens
                // the records screen. Income (position 2) clears the label and image.
                if (position == 0 || position == 1) {
                    headView.setRightTv(ResourceUtils.getString(R.string.details));
                    headView.setRightImg(0);
                } else if (position == 2) {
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
