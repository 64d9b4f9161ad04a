/*
 * Builds a paged emotion picker from the names in EmotionRegistry.emotions. Each page is an
 * 8-column GridView of up to 23 names, and the pages sit in a ViewPager with a dot indicator bound
 * to it. Item clicks on every page go to one shared EmotionInputHandler, which writes into the
 * EditText given to bindEditText. The static instance field points at this fragment from
 * onInitView until onDestroy, when the handler is also released.
 */
package com.dallevex.keke.chatui.ui.fragment;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.Utils;
import com.dallevex.keke.chatui.adapter.EmotionGridAdapter;
import com.dallevex.keke.chatui.adapter.EmotionPagerAdapter;
import com.dallevex.keke.chatui.parser.EmotionRegistry;
import com.dallevex.keke.chatui.util.DimensionConverter;
import com.dallevex.keke.chatui.util.EmotionInputHandler;
import com.melnotia.maimai.base.BaseFragment;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.ui.CustomIndicator;
import com.melnotia.maimai.ui.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

import tv.master.module.im.R;

public class ChatEmotionFragment extends BaseFragment {
    /**
     * This is null before onInitView and after onDestroy, and in between it holds the most
     * recently initialised fragment.
     */
    public static ChatEmotionFragment instance;
    ViewPager viewPager;
    private MagicIndicator indicator;
    private EmotionPagerAdapter pagerAdapter;

    /**
     * One handler, created with the fragment, serves every page's grid, so bindEditText works
     * whether it is called before or after the pages are built.
     */
    EmotionInputHandler emotionHandler = new EmotionInputHandler();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chat_emotion;
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        initViews();
        instance = this;
    }

    @Override
    public boolean useImmersionMode() {
        return false;
    }

    /**
     * 初始化视图。
     */
    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.fragment_chat_vp);
        indicator = (MagicIndicator) findViewById(R.id.fragment_chat_mic);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int currentPage = 0; //当前选中的页

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageSelected(int arg0) {
                currentPage = arg0;
            }
        });
        initEmotionPages();
    }

    private void initEmotionPages() {
        // Example: width 1080 and a 36 px margin (12 dp at 3x) give colWidth (1080 - 324) / 8 =
        // 94 and height 94 * 3 + 216 = 498.
        int width = ScreenUtils.getScreenWidth(Utils.getApp());
        int margin = DimensionConverter.dpToPx(getActivity(), 12);
        int colWidth = (width - margin * 9) / 8;
        int height = colWidth * 3 + margin * 6;
        List<GridView> views = new ArrayList<>();
        List<String> emotionFileNames = new ArrayList<>();
        // Names are cut into pages of 23 in the map's iteration order, and any remainder becomes a
        // shorter last page. For example, 50 names give pages of 23, 23 and 4, and an empty
        // registry gives no pages.
        byte perPageCount = 23;
        for (String key : EmotionRegistry.emotions.keySet()) {
            emotionFileNames.add(key);
            if (emotionFileNames.size() == (int) perPageCount) {
                views.add(createEmotionPage(emotionFileNames, width, margin, colWidth, height));
                emotionFileNames = new ArrayList<>();
            }
        }
        if (emotionFileNames.size() > 0) {
            views.add(createEmotionPage(emotionFileNames, width, margin, colWidth, height));
        }
        pagerAdapter = new EmotionPagerAdapter(views);
        viewPager.setAdapter(pagerAdapter);
        // The pager gets the same fixed size as each grid page.
        viewPager.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        CustomIndicator mIndicator = new CustomIndicator(getContext());
        // The number of dots equals the number of pages built above, and every field is set before
        // notifyDataSetChanged.
        mIndicator.mItemCount = pagerAdapter.getCount();
        mIndicator.mSpacing = ResourceUtils.dpToPx(getContext(), 15);
        mIndicator.mNormalColor = Color.parseColor("#c2c2c2");
        mIndicator.mIndicatorColor = Color.parseColor("#757575");
        mIndicator.mItemWidth = ResourceUtils.dpToPx(getContext(), 6);
        mIndicator.mHeight = ResourceUtils.dpToPx(getContext(), 6);
        mIndicator.mRadius = ResourceUtils.dpToPx(getContext(), 3);
        mIndicator.notifyDataSetChanged();
        indicator.setNavigator(mIndicator);
        ViewPagerHelper.bind(indicator, viewPager);
    }

    /**
     * The padding and spacing here match the size formula in initEmotionPages, so three rows of
     * colWidth cells fill the given height. colWidth is passed to the adapter for sizing each
     * cell.
     */
    private GridView createEmotionPage(List<String> names, int width, int margin, int colWidth, int height) {
        GridView gridView = new GridView(getActivity());
        gridView.setSelector(android.R.color.transparent);
        gridView.setNumColumns(8);
        gridView.setPadding(margin, margin, margin, margin);
        gridView.setHorizontalSpacing(margin);
        gridView.setVerticalSpacing(margin * 2);
        gridView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        gridView.setAdapter(new EmotionGridAdapter(getActivity(), names, colWidth));
        if (emotionHandler != null) {
            gridView.setOnItemClickListener(emotionHandler.getItemClickListener());
        }
        return gridView;
    }

    /**
     * Forwards to the shared handler, whose item click listener was attached to each grid, so the
     * target field is chosen here rather than per page.
     */
    public void bindEditText(EditText editText) {
        if (emotionHandler != null) {
            emotionHandler.bindEditText(editText);
        }
    }

    /**
     * The handler is released and the static reference cleared before the base class is destroyed.
     */
    @Override
    public void onDestroy() {
        if (emotionHandler != null) {
            emotionHandler.release();
        }
        instance = null;
        super.onDestroy();
    }

}
