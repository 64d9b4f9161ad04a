/*
 * A dialog fragment that shows a list of PopupActItem as an auto-scrolling pager with one
 * PopupActFragment per item, plus a row of indicator marks. newInstance puts the list into the
 * arguments, and onCreate reads it back or dismisses if it is absent. onCreateView builds the
 * pager, adapter and indicator. Auto-scroll is configured and started in onStart and stopped in
 * onStop, so pages only advance while the dialog is started.
 */
package com.melnotia.maimai.module.popupact;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.net.model.act.PopupActItem;
import com.melnotia.maimai.ui.CustomIndicator;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

import pl.pzienowicz.autoscrollviewpager.AutoScrollViewPager;

public class PopupActDialog extends BaseDialogFragment {

    /**
     * Stays null when the arguments are missing; onCreate then dismisses the dialog.
     */
    private ArrayList<PopupActItem> items;
    PopupPagerAdapter pagerAdapter;
    AutoScrollViewPager bannerPager;
    private MagicIndicator indicator;

    static PopupActDialog newInstance(ArrayList<PopupActItem> items) {

        Bundle args = new Bundle();
        // Passing the list through the arguments Bundle lets the framework hand it back if the
        // fragment is recreated.
        args.putSerializable("data", items);

        PopupActDialog fragment = new PopupActDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            items = (ArrayList<PopupActItem>) getArguments().getSerializable("data");
        }
        if (items == null) {
            // Uses the state-loss-tolerant dismiss, so it does not depend on whether the fragment
            // state has already been saved.
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touches outside do not close the dialog; the cancel button wired in initViews dismisses
        // it.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        // A transparent window background lets the inflated layout define the visible shape, and
        // the window is centred.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        if (dialog != null) {
            // The window size is set in onStart, after the dialog exists, so the window wraps the
            // content in both directions.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // Cycling wraps from the last page back to the first. The interval and start delay are
        // both 5000, and the factor of 2.5 changes the page-change animation speed.
        bannerPager.setCycle(true);
        bannerPager.setInterval(5000);
        bannerPager.setScrollDurationFactor(2.5);
        bannerPager.startAutoScroll(5000);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_pop_act, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        bannerPager.stopAutoScroll();
    }

    private void initViews(View rootView) {
        bannerPager = (AutoScrollViewPager) rootView.findViewById(R.id.act_view_pager);
        indicator = (MagicIndicator) rootView.findViewById(R.id.act_indicator);

        // The cancel id is resolved through a different module's R class from the rest of this
        // layout.
        rootView.findViewById(com.melnotia.kitolite.R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        // Uses the child fragment manager because the page fragments live inside this dialog
        // fragment.
        pagerAdapter = new PopupPagerAdapter(getChildFragmentManager());
        bannerPager.setAdapter(pagerAdapter);
        CustomIndicator navigator = new CustomIndicator(getContext());
        // The indicator count is copied from items.size() once, here. Spacing, width and height
        // are 13, 15 and 5 dp, converted with ResourceUtils.dp.
        navigator.mItemCount = items.size();
        navigator.mSpacing = ResourceUtils.dp(getContext(), 13);
        navigator.mNormalColor = ResourceUtils.color(R.color.black_transparent_10);
        navigator.mIndicatorColor = Color.parseColor("#B5B5B5");
        navigator.mItemWidth = ResourceUtils.dp(getContext(), 15);
        navigator.mHeight = ResourceUtils.dp(getContext(), 5);
        navigator.notifyDataSetChanged();
        indicator.setNavigator(navigator);

        // Binding forwards the pager's scroll and selection changes to the indicator.
        ViewPagerHelper.bind(indicator, bannerPager);
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int currentPage = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Builds a new PopupActFragment for the item at each position the pager asks for; the count
     * equals the item list size.
     */
    class PopupPagerAdapter extends FragmentPagerAdapter {
        public PopupPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return PopupActFragment.newInstance(items.get(position));
        }

        @Override
        public int getCount() {
            return items.size();
        }
    }
}
