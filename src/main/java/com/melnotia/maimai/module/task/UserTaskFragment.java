/*
 * Holds two tab labels and one child container. showTab recolours the labels through markTab and
 * replaces the container with a new TaskFragment under PAGE_TAG. markTab only records currentTab
 * and sets the colours. onSaveInstanceState saves currentTab, and onViewCreated reads it back when
 * the child FragmentManager has restored the page, so a restored page is not rebuilt.
 */
package com.melnotia.maimai.module.task;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseDialog;

/**
 * The user's tasks in two tabs, daily tasks (tab 0) and improvement tasks (tab 1), each a
 * TaskFragment. Shown as a dialog, or embedded in UserTaskActivity with setShowsDialog(false).
 */
public class UserTaskFragment extends BaseDialog {

    private static final String TAB_ARG = "tab";
    private static final String PAGE_TAG = "UserTaskPage";

    /**
     * One shared Factory; newInstance stores the tab index in the arguments under TAB_ARG.
     */
    public static final Factory factory = new Factory();

    public static class Factory {
        public UserTaskFragment newInstance(int tab) {
            UserTaskFragment fragment = new UserTaskFragment();
            Bundle args = new Bundle();
            args.putInt(TAB_ARG, tab);
            fragment.setArguments(args);
            return fragment;
        }
    }

    private TextView dailyTab;
    private TextView improvementTab;
    /**
     * The last tab given to markTab. Clicks set only 0 or 1, but values from the arguments or the
     * saved state are stored as they are.
     */
    private int currentTab;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_task;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dailyTab = findViewById(R.id.user_task_tab_daily);
        improvementTab = findViewById(R.id.user_task_tab_improvement);
        dailyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(0);
            }
        });
        improvementTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(1);
            }
        });
        // A restored page is kept; the first time, the tab from the arguments is shown.
        if (savedInstanceState != null && getChildFragmentManager().findFragmentByTag(PAGE_TAG) != null) {
            // The child FragmentManager has already put the page back, so only the labels are
            // recoloured; calling showTab here would replace the page with a new one.
            markTab(savedInstanceState.getInt(TAB_ARG));
        } else {
            // With no arguments, tab 0 is shown. Any value other than 1, such as 2, shows the
            // daily page and marks the daily label, yet currentTab still holds 2.
            showTab(getArguments() != null ? getArguments().getInt(TAB_ARG) : 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(TAB_ARG, currentTab);
    }

    private void showTab(int tab) {
        markTab(tab);
        // Each call builds a new TaskFragment, even for the tab already shown.
        // commitAllowingStateLoss lets the commit run after state has been saved, at the risk of
        // losing it on restore.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.user_task_container,
                        TaskFragment.newInstance(tab == 1 ? TaskFragment.TYPE_IMPROVEMENT : TaskFragment.TYPE_DAILY),
                        PAGE_TAG)
                .commitAllowingStateLoss();
    }

    private void markTab(int tab) {
        currentTab = tab;
        int selected = getResources().getColor(R.color.tab_select_color);
        int unselected = getResources().getColor(R.color.tab_unselect_color);
        dailyTab.setTextColor(tab == 1 ? unselected : selected);
        improvementTab.setTextColor(tab == 1 ? selected : unselected);
    }
}
