/*
 * Shows the equips of one type as ViewPager pages, each a 4-column grid of at most 8 items, with a
 * dot indicator. onCreate reads the type from the arguments and loads the list from EquipManager.
 * onActivityCreated finds the views and builds the pages, which sets dataReady. The selection is
 * held in selectedEquip and selectedPosition. It is reported to OnEquipSelectListener on a tap and
 * whenever notifySelection runs, and the selected id is pushed to every page adapter for
 * highlighting.
 */
package com.melnotia.maimai.module.equip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.dallevex.keke.R;
import com.dallevex.keke.chatui.adapter.EmotionPagerAdapter;
import com.melnotia.maimai.base.BaseFragment;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.module.gift.EquipManager;
import com.melnotia.maimai.net.model.Equip;
import com.melnotia.maimai.ui.CustomIndicator;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

public class EquipFragment extends BaseFragment {

    /**
     * Bundle key for the equip type. newInstance sets no arguments, so the caller must supply this
     * key or equips stays empty.
     */
    public static final String ARG_KEY_TYPE = "KEY_TYPE";
    private int equipType;

    public static EquipFragment newInstance() {
        EquipFragment fragment = new EquipFragment();
        return fragment;
    }

    private ViewPager viewPager;
    private MagicIndicator indicator;
    private EmotionPagerAdapter pagerAdapter;
    /**
     * Starts as an empty list, so setupPages builds no pages when there are no arguments.
     */
    private List<Equip> equips = new ArrayList<>();
    /**
     * One adapter per page in page order, filled by createPageView and indexed by page in
     * onPageSelected.
     */
    private List<EquipGridAdapter> gridAdapters = new ArrayList<>();
    /**
     * rowCount × columnCount = 8 is the page capacity used for chunking and for the flat selection
     * index.
     */
    private final int rowCount = 2;
    private final int columnCount = 4;
    private Equip selectedEquip;
    /**
     * Flat index across all pages, page × 8 + cell. It stays 0 when the first equip is picked by
     * default, which matches that equip's index.
     */
    private int selectedPosition = 0;
    /**
     * Set only at the end of setupPages, so an onVisible that arrives before the pages exist
     * reports nothing.
     */
    private boolean dataReady = false;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null) {
            equipType = bundle.getInt(ARG_KEY_TYPE);
            equips = EquipManager.getEquipsByType(equipType);
        }
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews();
        setupPages();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int currentPosition = 0;

            @Override public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override public void onPageSelected(int position) {
                currentPosition = position;
                // Rebinds the page being shown so its highlight matches the current selected id.
                // Any exception, such as an index past gridAdapters, is caught and printed.
                try {
                    gridAdapters.get(position).notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void findViews() {
        viewPager = (ViewPager) findViewById(R.id.fragment_vp_gift);
        indicator = (MagicIndicator) findViewById(R.id.mic_gift_fragment);
    }

    @Override protected int getLayoutId() {
        return R.layout.fragment_equip;
    }

    @Override protected void onVisible() {
        super.onVisible();
        notifySelection();
    }

    /**
     * Needs both dataReady and visibility. It runs from onVisible and at the end of setupPages, so
     * whichever comes later gives the first report. With nothing chosen yet, the first equip is
     * selected, then reported and highlighted.
     */
    private void notifySelection() {
        if (dataReady && isFragmentVisible()) {
            if (selectedEquip == null) {
                if (equips != null && equips.size() > 0) {
                    selectedEquip = equips.get(0);
                }
            }
            if (selectedEquip != null) {
                if (listener != null) {
                    listener.onEquipSelected(selectedEquip, selectedPosition);
                }

                setSelectedId(selectedEquip.equipId);
            }
        }
    }

    /**
     * Splits equips into chunks of 8 with one grid page each, plus a final partial page. For
     * example, 19 equips give pages of 8, 8 and 3.
     */
    private void setupPages() {
        List<View> views = new ArrayList<>();
        RecyclerView row;
        List<Equip> rowGifts = new ArrayList<>();
        for (Equip item : equips) {
            rowGifts.add(item);
            if (rowGifts.size() == rowCount * columnCount) {
                row = createPageView(rowGifts);
                if (row == null) continue;
                views.add(row);
                rowGifts = new ArrayList<>();
            }
        }
        if (rowGifts.size() > 0) {
            row = createPageView(rowGifts);
            if (row != null) {
                views.add(row);
            }
        }

        // Without a context it returns before the pager adapter and dataReady are set, so no
        // selection is ever reported.
        if (getContext() == null) {
            return;
        }

        pagerAdapter = new EmotionPagerAdapter(views);
        viewPager.setAdapter(pagerAdapter);

        CustomIndicator navigator = new CustomIndicator(getContext());
        // The dot count equals the page count; notifyDataSetChanged applies the fields set above.
        navigator.mItemCount = pagerAdapter.getCount();
        navigator.mSpacing = ResourceUtils.dpToPx(getContext(), 15);
        navigator.mNormalColor = Color.parseColor("#c2c2c2");
        navigator.mIndicatorColor = ResourceUtils.getColor(R.color.app_fg_status);
        navigator.mItemWidth = ResourceUtils.dpToPx(getContext(), 6);
        navigator.mHeight = ResourceUtils.dpToPx(getContext(), 6);
        navigator.mRadius = ResourceUtils.dpToPx(getContext(), 3);

        navigator.notifyDataSetChanged();

        indicator.setNavigator(navigator);

        ViewPagerHelper.bind(indicator, viewPager);

        // Set after the adapter and indicator are attached, so that notifySelection and
        // setSelectedId reach every page adapter.
        dataReady = true;

        notifySelection();
    }

    /**
     * Returns null without a context. Otherwise it builds a 4-column grid page whose adapter is
     * recorded in gridAdapters.
     */
    private RecyclerView createPageView(List<Equip> rowGifts) {
        Context context = getContext();
        if (context == null)
            return null;
        RecyclerView row = new RecyclerView(context);
        row.setLayoutManager(new GridLayoutManager(context, columnCount));
        row.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                    RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Row within the page: positions 0–3 are row 0 and get a 10dp bottom gap; position
                // 5 / 4 = 1 gets none.
                int row = parent.getChildAdapterPosition(view) / columnCount;
                if (row == 0) {
                    outRect.bottom = ResourceUtils.dpToPx(getContext(), 10);
                }
            }
        });
        EquipGridAdapter adapter = new EquipGridAdapter();
        adapter.bindToRecyclerView(row);

        adapter.setNewInstance(rowGifts);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Equip item = (Equip) adapter.getItem(position);
                if (item == null) {
                    return;
                }

                selectedEquip = item;
                // Converts the cell to a flat index using the pager's current page. For example,
                // page 2, cell 3 gives 2 × 8 + 3 = 19.
                selectedPosition = viewPager.getCurrentItem() * rowCount * columnCount + position;
                if (listener != null) {
                    listener.onEquipSelected(item, selectedPosition);
                }

                // Highlighting goes to every page, so a selection on another page loses its
                // highlight.
                setSelectedId(item.equipId);
            }
        });

        gridAdapters.add(adapter);
        return row;
    }

    /**
     * Every page adapter gets the id and is fully rebound.
     */
    public void setSelectedId(long selectedId) {
        if (gridAdapters != null) {
            for (EquipGridAdapter equipGridAdapter : gridAdapters) {
                equipGridAdapter.setSelectedEquipId(selectedId);
                equipGridAdapter.notifyDataSetChanged();
            }
        }
    }

    public interface OnEquipSelectListener {
        void onEquipSelected(Equip equip, int position);
    }

    private OnEquipSelectListener listener;

    public void setListener(OnEquipSelectListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }
}
