package com.melnotia.maimai.module.main;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.base.BaseFragment;
import com.melnotia.maimai.module.main.tab.helper.BottomTab;
import com.melnotia.maimai.module.main.tab.widget.BottomNavBarView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The home screen: one page per BottomTab above the bottom bar. A page is made the first time its
 * tab is selected and then kept, hidden while another tab is shown.
 */
public class MainContainerFragment extends BaseFragment {
    private static final String TAG = "MainContainerFragment";
    private static final String ARG_TAB = "tab";

    private BottomNavBarView bottomBar;
    private final List<BottomTab> tabs = BottomTab.getShowTabs();
    private int initialTab;

    public static MainContainerFragment newInstance(int tab) {
        MainContainerFragment fragment = new MainContainerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TAB, tab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_container;
    }

    @Override
    protected void onInitView() {
        initialTab = getArguments() != null ? getArguments().getInt(ARG_TAB, 0) : 0;
        bottomBar = findViewById(R.id.main_bottom_bar);
        bottomBar.setTabs(tabs);
        bottomBar.setOnTabChangeListener(new BottomNavBarView.OnTabChangeListener() {
            @Override
            public void onTabReselected(int tabIndex) {
                notifySelected(findPage(tabIndex));
            }

            @Override
            public void onTabChanged(int tabIndex, int previousTabIndex) {
                showPage(tabIndex);
            }
        });
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        selectTab(initialTab, true);
    }

    /**
     * Selects the tab at this position of the bar; force shows its still icon instead of playing
     * its animation.
     */
    public void selectTab(int index, boolean force) {
        if (bottomBar == null || index < 0 || index >= tabs.size()) {
            return;
        }
        bottomBar.selectTab(index, force);
    }

    /**
     * Shows the badge of the tab of this type: a count, a dot (negative) or none (0).
     */
    public void setTabBadge(int tabType, long count) {
        if (bottomBar != null) {
            bottomBar.setTabBadge(tabType, count);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabUnread(TabUnreadManager.TabUnreadEvent event) {
        setTabBadge(event.tabType, event.count);
    }

    private Fragment findPage(int index) {
        return getChildFragmentManager().findFragmentByTag(tabs.get(index).tag);
    }

    private void showPage(int index) {
        FragmentManager manager = getChildFragmentManager();
        if (manager.isStateSaved()) {
            return;
        }
        BottomTab tab = tabs.get(index);
        FragmentTransaction transaction = manager.beginTransaction();
        for (BottomTab other : tabs) {
            Fragment page = manager.findFragmentByTag(other.tag);
            if (page != null && other != tab) {
                transaction.hide(page);
            }
        }
        Fragment page = manager.findFragmentByTag(tab.tag);
        boolean added = page == null;
        if (added) {
            try {
                page = (Fragment) tab.fragmentClass.newInstance();
            } catch (IllegalAccessException | java.lang.InstantiationException e) {
                Logger.tag(TAG).error("can't make the page of " + tab + ": " + e);
                return;
            }
            transaction.add(R.id.main_tab_content, page, tab.tag);
            notifyLayoutDone(page);
        } else {
            transaction.show(page);
        }
        transaction.commitNow();
        if (added) {
            // A page added shown gets no onHiddenChanged: BaseFragment's lazy load learns here that
            // it is visible, so its first visit loads.
            page.setUserVisibleHint(true);
        }
        notifySelected(page);
    }

    private void notifySelected(Fragment page) {
        if (page instanceof BottomNavBarView.TabSelectedListener) {
            ((BottomNavBarView.TabSelectedListener) page).onTabSelected();
        }
    }

    /**
     * A new page that places things above the bottom bar learns once the bar has its size.
     */
    private void notifyLayoutDone(final Fragment page) {
        if (!(page instanceof BottomNavBarView.OnLayoutDoneListener)) {
            return;
        }
        bottomBar.post(new Runnable() {
            @Override
            public void run() {
                if (page.isAdded()) {
                    ((BottomNavBarView.OnLayoutDoneListener) page).onLayoutDone();
                }
            }
        });
    }
}
