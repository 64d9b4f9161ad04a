/*
 * A horizontal bar that builds one equal-width child view per BottomTab and tracks which child is
 * selected. setTabs must run first: it inflates the children, starts background loading of Lottie
 * compositions and registers for CommonConfigUpdatedEvent. After that, a theme change clears the
 * cached compositions, reloads them and redraws the selected state. Clicks go through selectTab,
 * which informs the OnTabChangeListener; updateTabViews then restyles every child and plays the
 * selected tab's animation or shows its selected icon. setTabBadge finds a child by tab type.
 * Throughout, child i and tabs.get(i) describe the same tab.
 */
package com.melnotia.maimai.module.main.tab.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieResult;
import com.dallevex.keke.R;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.events.CommonConfigUpdatedEvent;
import com.melnotia.maimai.floatwindow.QuitRoomFloatWindow;
import com.melnotia.maimai.module.main.tab.helper.BottomTab;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.utils.ThreadUtils2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BottomNavBarView extends LinearLayout {

    public interface OnLayoutDoneListener {
        void onLayoutDone();
    }

    /**
     * A tab's page that wants to know when its tab is selected.
     */
    public interface TabSelectedListener {
        void onTabSelected();
    }

    /**
     * onTabChanged receives the new index and the old one, which is -1 on the first selection.
     */
    public interface OnTabChangeListener {
        void onTabReselected(int tabIndex);

        void onTabChanged(int tabIndex, int previousTabIndex);
    }

    /**
     * Stays -1 until the first selectTab; onAppThemeEvent skips redrawing while it is negative.
     */
    private int selectedIndex = -1;
    private List<BottomTab> tabs = new ArrayList<>();

    private static final int[] textAttrs = new int[]{
            android.R.attr.textSize,
            android.R.attr.textColor,
    };

    public BottomNavBarView(Context context) {
        super(context);
    }

    public BottomNavBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public BottomNavBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(attrs);
    }

    private OnTabChangeListener tabChangeListener;

    private void applyAttributes(AttributeSet attrs) {
    }

    /**
     * Children are appended without removing existing ones, and the list is kept by reference, so
     * the bar stays in step only while child order matches list order.
     */
    public void setTabs(List<BottomTab> tabs) {
        this.tabs = tabs;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Composition loading runs on a background thread, so an early selection may still find
        // composition null and load by URL or asset path instead.
        prepareAnimations();
        String uri;
        final int tabsCount = this.tabs.size();
        for (int i = 0; i < tabsCount; ++i) {
            // Copied into a final local so each click listener captures its own position.
            final int index = i;
            BottomTab bottomTab = this.tabs.get(i);
            // Inflated without a parent, so its layout params are set explicitly below.
            View view = inflater.inflate(R.layout.tip_text_tab, null);
            TextView titleView = view.findViewById(R.id.bottom_nav_title);
            if (bottomTab.titleResId != 0) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setTextColor(bottomTab.getNormalTextColor());
                titleView.setText(bottomTab.titleResId);
            } else {
                titleView.setVisibility(View.GONE);
            }
            //设置 icon
            ImageView iconView = view.findViewById(R.id.bottom_nav_icon);
            // Every tab starts with its normal icon; the selected look only appears after
            // selectTab.
            uri = bottomTab.getIconNormal(i);
            GlideUtils.loadImage(getContext(), iconView, uri);

            // every tab takes an equal share of the width
            LayoutParams layoutParams = new LayoutParams(
                    0, LayoutParams.MATCH_PARENT);

            layoutParams.weight = 1f;
            view.setLayoutParams(layoutParams);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index, false);
                }
            });
            // Tags the child with the tab's type code, not its position.
            view.setTag(R.id.key_bottom_bar, bottomTab.type);
            this.addView(view);
        }
        // Registered here, so theme events only arrive once tabs exist; unregistered when the bar
        // leaves its window.
        EventBusHelper.registerMessageReceiver(this);
    }

    /**
     * Runs on the main thread after a config update. It drops every cached composition so new
     * theme animations replace old ones, reloads them in the background, and redraws the selected
     * tab without force so its animation plays again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppThemeEvent(CommonConfigUpdatedEvent event) {
        for (BottomTab tab : tabs) {
            tab.composition = null;
        }
        prepareAnimations();
        if (selectedIndex<0) {
            return;
        }
        updateTabViews(selectedIndex, false);
    }

    /**
     * When force is true, the selected tab shows its static selected icon instead of the
     * animation. Selecting the current index only reports onTabReselected and redraws nothing.
     */
    public void selectTab(int index, boolean force) {
        if (index >= getChildCount()) {
            // tab does not exist
            return;
        }
        if (index == selectedIndex) {
            if (tabChangeListener != null) {
                tabChangeListener.onTabReselected(index);
            }
            return;
        } else {
            // The listener runs before selectedIndex changes, so it sees the old index as
            // previousTabIndex; going from 0 to 2 calls onTabChanged(2, 0).
            if (tabChangeListener != null) {
                tabChangeListener.onTabChanged(index, selectedIndex);
            }
            this.selectedIndex = index;
        }

        updateTabViews(index, force);
    }

    /**
     * Resets every child to the unselected look first, so the previously selected child returns to
     * 28dp with its normal icon and color; only the child at index is then restyled.
     */
    private void updateTabViews(int index, boolean force) {
        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View view = this.getChildAt(i);
            BottomTab bottomTab = this.tabs.get(i);
            ImageView iconView = view.findViewById(R.id.bottom_nav_icon);

            ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
            layoutParams.width = ResourceUtils.dpToPx(28);
            layoutParams.height = ResourceUtils.dpToPx(28);
            iconView.setLayoutParams(layoutParams);
            GlideUtils.loadImage(getContext(), iconView, bottomTab.getIconNormal(i));
            TextView titleView = view.findViewById(R.id.bottom_nav_title);
            // Made visible on every pass to undo a GONE set when this tab was last selected under
            // tabHideText.
            titleView.setVisibility(VISIBLE);
            if (bottomTab.titleResId != 0) {
                titleView.setTextColor(bottomTab.getNormalTextColor());
            }
            //此处为选中
            // is the current item selected?
            if (i == index) {
                //设置标题颜色选中状态
                titleView.setTextColor(bottomTab.getSelectTextColor());
                //隐藏标题选择
                if (bottomTab.tabHideText()) {
                    titleView.setVisibility(GONE);
                    // With the title hidden, the selected icon grows from 28dp to 43dp.
                    layoutParams.width = ResourceUtils.dpToPx(43);
                    layoutParams.height = ResourceUtils.dpToPx(43);
                    iconView.setLayoutParams(layoutParams);
                }

                // The animation source is looked up by bar position; when force is set or the
                // result is empty, the selected still icon is loaded instead.
                String url = bottomTab.getAnimationUrlByIndex(index);
                if (force || TextUtils.isEmpty(url)) {
                    GlideUtils.loadView(getContext(), iconView, bottomTab.getIconSelect(i));
                } else {
                    playAnimation(bottomTab, iconView, url);
                }
            }
        }
    }

    /**
     * Chooses a loader by view class and extension. A plain ImageView always gets the SVGA loader.
     * A Lottie view plays .json from the cached composition, a network URL or an asset path, and
     * sends .svga to one of two Glide loaders. Any other extension on a Lottie view loads nothing,
     * leaving the normal icon set by updateTabViews.
     */
    private void playAnimation(BottomTab tab, ImageView iconView, String url) {
        if (TextUtils.isEmpty(url)) {
           return;
        }
        if (!(iconView instanceof LottieAnimationView)) {
            GlideUtils.loadSvgaWithFlag(getContext(), iconView, url, 1, false);
        } else {
            LottieAnimationView lottieAnimationView = (LottieAnimationView) iconView;
            if (url.endsWith(".json")) {
                if (tab.composition != null) {
                    lottieAnimationView.setComposition(tab.composition);
                } else if (GlideUtils.isNetworkUrl(url)) {
                    lottieAnimationView.setAnimationFromUrl(url);
                } else {
                    lottieAnimationView.setAnimation(url);
                }
                lottieAnimationView.playAnimation();
            } else if (url.endsWith(".svga")) {
                if (GlideUtils.isNetworkUrl(url)) {
                    GlideUtils.loadImageWithFadeFlag(getContext(), iconView, url, 1, false);
                } else {
                    GlideUtils.loadSvgaWithFlag(getContext(), iconView, url, 1, false);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height size from the measure spec, not the measured height, is passed to
        // QuitRoomFloatWindow as its bottom margin; a zero size is not forwarded.
        int bottomMargin = MeasureSpec.getSize(heightMeasureSpec);
        if (bottomMargin > 0) {
            QuitRoomFloatWindow.get().setBottomMargin(bottomMargin);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration made in setTabs.
        EventBusHelper.unregisterMessageReceiver(this);
    }

    private void prepareAnimations() {
        ThreadUtils2.runOnBackground(new Runnable() {
            @Override
            public void run() {
                loadCompositions();
            }
        });
    }

    /**
     * Skips tabs whose animation is empty, not .json, or already cached, so after onAppThemeEvent
     * clears the cache only those tabs are fetched. Each load is synchronous, from a network URL
     * or an asset; a failed load leaves getValue() null, keeping composition null so playAnimation
     * loads by path.
     */
    private void loadCompositions() {
        final int tabsCount = tabs.size();
        for (int i = 0; i < tabsCount; ++i) {
            BottomTab bottomTab = tabs.get(i);
            String url = bottomTab.getAnimationUrlByIndex(i);
            if (TextUtils.isEmpty(url) || !url.endsWith(".json")
                    || bottomTab.composition != null) {
                continue;
            }
            LottieResult<LottieComposition> taskResult;
            if (GlideUtils.isNetworkUrl(url)) {
                taskResult = LottieCompositionFactory.fromUrlSync(getContext(), url);
            } else {
                taskResult = LottieCompositionFactory.fromAssetSync(getContext(), url);
            }
            if (null != taskResult) {
                bottomTab.composition = taskResult.getValue();
            }
        }
    }

    /**
     * Finds the first tab whose type matches tabType. A negative numTip shows only the small dot,
     * 0 hides both markers, and a positive count shows its number capped as text: 5 shows "5", 150
     * shows "99+".
     */
    public void setTabBadge(int tabType, long numTip) {
        int index = 0;
        final int tabsCount = tabs.size();
        for (int i = 0; i < tabsCount; ++i) {
            BottomTab tab = tabs.get(i);
            if (tab.type == tabType) {
                index = i;
                break;
            }
        }
        // getChildAt returns null when the bar has no children yet, which ends the call.
        final View view = this.getChildAt(index);
        if (null == view) {
            return;
        }
        TextView textTipView = view.findViewById(R.id.bottom_nav_num_tip);
        View smallTipView = view.findViewById(R.id.bottom_nav_small_tip);
        if (numTip < 0) {
            smallTipView.setVisibility(View.VISIBLE);
            textTipView.setVisibility(View.INVISIBLE);
        } else if (numTip == 0) {
            smallTipView.setVisibility(View.INVISIBLE);
            textTipView.setVisibility(View.INVISIBLE);
        } else {
            String strTip = String.valueOf(numTip);
            if (numTip > 99) {
                strTip = "99+";
            }
            textTipView.setText(strTip);
            textTipView.setVisibility(View.VISIBLE);
            smallTipView.setVisibility(View.INVISIBLE);
        }
    }

    public void setOnTabChangeListener(OnTabChangeListener tabChangeListener) {
        this.tabChangeListener = tabChangeListener;
    }
}
