/*
 * Bottom dialog that lets the user pick an expression from paged grids. newInstance stores the
 * list type in the fragment arguments, onCreate reads it back, and onActivityCreated styles the
 * window and builds the pages from ExpressionCatalog. Items are split into pages of rowCount times
 * columnCount cells, each page a GridView, with a dot indicator bound to the ViewPager. Tapping a
 * cell passes the item to the listener set through setListener and then dismisses the dialog.
 */
package com.melnotia.maimai.module.expression;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.dallevex.keke.R;
import com.dallevex.keke.chatui.adapter.EmotionPagerAdapter;
import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.ui.CustomIndicator;
import com.melnotia.maimai.ui.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

public class SeatExpressionDialog extends BaseDialogFragment {

    /**
     * Any value other than TYPE_FULL, not only TYPE_SIMPLE, selects the short list in setupPages.
     */
    public static final int TYPE_SIMPLE = 1;
    public static final int TYPE_FULL = 0;
    private static final String ARG_EXPRESSION_TYPE = "EXPRESSION_TYPE";
    ViewPager viewPager;
    private MagicIndicator indicator;
    /**
     * Together with columnCount this sets the page capacity (2 × 5 = 10), the grid's column count
     * and the grid height, so changing either value changes both the paging and the layout.
     */
    private int rowCount = 2;
    private int columnCount = 5;
    /**
     * Kept only in this field, not in the arguments, so a dialog the system recreates has no
     * listener until setListener is called again.
     */
    private ExpressionSelectListener listener;
    private int expressionType;
    private EmotionPagerAdapter pagerAdapter;

    /**
     * Passing the type through arguments lets it survive the fragment being recreated, which a
     * constructor parameter would not.
     */
    public static SeatExpressionDialog newInstance(int expressionType) {
        SeatExpressionDialog fragment = new SeatExpressionDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_EXPRESSION_TYPE, expressionType);
        fragment.setArguments(args);
        return fragment;
    }

    public void showDialog(FragmentActivity fragmentActivity) {
        // A null activity is ignored quietly: nothing is shown and no error is raised.
        if (fragmentActivity == null) return;
        showAllowingStateLoss(fragmentActivity.getSupportFragmentManager(),
                "SeatExpressionDialog");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, expressionType stays 0, which is TYPE_FULL.
        if (getArguments() != null) {
            expressionType = getArguments().getInt(ARG_EXPRESSION_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_seat_expression, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By this point the dialog's window exists and the inflated layout is in place, which
        // setupWindow and initViews both need.
        setupWindow();
        initViews();

    }

    private void setupWindow() {
        Window window = getDialog().getWindow();
        // The transparent background lets the layout's own background show. MATCH_PARENT width
        // with BOTTOM gravity stretches the dialog across the foot of the screen, and dimAmount
        // 0.5 half-darkens what lies behind it.
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        DisplayMetrics windowMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(windowMetrics);
        //设置窗口大小
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.windowAnimations = R.style.DialogBottomShow;
        attributes.dimAmount = 0.5f;
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.fragment_chat_vp);
        indicator = (MagicIndicator) findViewById(R.id.fragment_chat_mic);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int pageIndex;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                pageIndex = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        setupPages();
    }

    //设置表情页面
    private void setupPages() {
        int screenWidth = ScreenUtils.getScreenWidth(getContext());
        int gridSpacing = ResourceUtils.dp2px(getContext(), 15);
        int gridItemHeight = ResourceUtils.dp2px(getContext(), 78);
        // With rowCount 2, this is two 78dp rows plus one 15dp gap, 171dp in total, already in
        // pixels.
        int gridHeight = gridItemHeight * rowCount + gridSpacing * (rowCount - 1);
        List<View> pages = new ArrayList<>();
        List<ExpressionItem> pageExpressions = new ArrayList<>();
        //添加表情翻页
        List<ExpressionItem> dataList;
        if (expressionType == TYPE_FULL) {
            dataList = ExpressionCatalog.getCommonExpressions();
        }else {
            dataList = ExpressionCatalog.getSimpleExpressions();
        }
        // A page is flushed each time it reaches rowCount*columnCount items, and a fresh list is
        // started because the old one now belongs to that page's adapter. The 20 full items give
        // two pages; the 5 simple items give one page, which the check after the loop adds.
        for (ExpressionItem expression : dataList) {
            pageExpressions.add(expression);
            //如果一页已满，创建新页面
            if (pageExpressions.size() == rowCount * columnCount) {
                pages.add(createPageGrid(pageExpressions, screenWidth, gridSpacing, gridHeight));
                pageExpressions = new ArrayList<>();
            }
        }
        // Adds the partly filled last page. This is skipped when the count is an exact multiple of
        // the page size, so no empty page is made.
        if (pageExpressions.size() > 0) {
            pages.add(createPageGrid(pageExpressions, screenWidth, gridSpacing, gridHeight));
        }
        pagerAdapter = new EmotionPagerAdapter(pages);
        viewPager.setAdapter(pagerAdapter);

        //设置翻页区域大小
        LinearLayout.LayoutParams vpLayoutParam = new LinearLayout.LayoutParams(screenWidth, gridHeight);
        viewPager.setLayoutParams(vpLayoutParam);

        //viewPager翻页指示
        CustomIndicator navigator = new CustomIndicator(this.getContext());
        // The dot count must match the page count, so it is read from the adapter after the
        // adapter is built.
        navigator.mItemCount = pagerAdapter.getCount();
        navigator.mSpacing = ResourceUtils.dp2px(this.getContext(), 15);
        navigator.mNormalColor = Color.parseColor("#c2c2c2");
        navigator.mIndicatorColor = ResourceUtils.getColor(R.color.app_fg_status);
        navigator.mItemWidth = ResourceUtils.dp2px(this.getContext(), 6);
        navigator.mHeight = ResourceUtils.dp2px(this.getContext(), 6);
        navigator.mRadius = ResourceUtils.dp2px(this.getContext(), 3);
        navigator.notifyDataSetChanged();
        indicator.setNavigator(navigator);
        // Binding makes page changes on the ViewPager move the indicator's selected dot.
        ViewPagerHelper.bind(indicator, viewPager);
    }

    /**
     * Each page gets its own adapter over its own slice, so a click position indexes that page's
     * items, not the full catalog list.
     */
    private GridView createPageGrid(final List<ExpressionItem> items, int width, int gridSpacing, int height) {
        GridView page = new GridView(getContext());
        // Grid点击选中效果透明
        page.setSelector(android.R.color.transparent);
        // Grid每行columnCount个表情
        page.setNumColumns(columnCount);
        // Grid间隔
        page.setVerticalSpacing(gridSpacing);
        // Grid大小
        page.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        ExpressionGridAdapter adapter = new ExpressionGridAdapter(getContext(), items);
        page.setAdapter(adapter);
        page.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a listener, the tap is ignored and the dialog stays open.
                if (listener != null) {
                    listener.onExpressionSelected(items.get(position));
                    dismissAllowingStateLoss();
                }
            }
        });
        return page;
    }

    public void setListener(ExpressionSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the tapped item and is called before the dialog dismisses itself.
     */
    public interface ExpressionSelectListener {
        void onExpressionSelected(ExpressionItem item);
    }
}
