/*
 * An AppBarLayout that finds the first ViewPager or RecyclerView among its siblings and binds to
 * one RecyclerView: that sibling itself, or for a pager, the RecyclerView exposed through
 * ScrollableFragment by the current page's fragment, rebound when a page is selected. A scroll
 * listener on that list forwards every scrolled dy to the registered ScrollCallbacks, and when the
 * list settles at its top with velocity left in its internal OverScroller, read by reflection, it
 * asks the behavior to fling the bar. The layout keeps its own offset-listener list, which the
 * behavior feeds through dispatchOffsetChanged, and it gives the behavior list position queries,
 * list flings and the scroll range. getCurOffset returns 0 until the behavior binds itself during
 * measure.
 */
package com.melnotia.maimai.ui.widget.smoothbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.ScrollerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * SmoothAppBarLayout is fit for {@link Fragment} with {@link RecyclerView}.
 * Fragments in a ViewPager expose their RecyclerView by implementing
 * @see ScrollableFragment
 * and scroll offsets can be observed by registering a {@link ScrollCallback}.
 */
@CoordinatorLayout.DefaultBehavior(SmoothAppBarBehavior.class)
public class SmoothAppBarLayout extends AppBarLayout {
    private static final String TAG = SmoothAppBarLayout.class.getSimpleName();
    /**
     * The bound list's internal OverScroller, taken by captureScroller; it stays null if
     * reflection finds neither expected type.
     */
    private OverScroller scroller;
    private RecyclerView.OnScrollListener scrollListener;
    //record the size of toolbar.
    private int showHeight;

    /**
     * First ViewPager or RecyclerView sibling found on attach; it decides how bindScrollView picks
     * the list.
     */
    private View scrollTarget;
    private RecyclerView recyclerView;
    private ViewPager viewPager;

    /**
     * Set by bindBehavior from the behavior's onMeasureChild; null before the first measure.
     */
    private SmoothAppBarBehavior behavior;
    /**
     * Listeners are kept here instead of being registered with AppBarLayout, so only
     * dispatchOffsetChanged reaches them; the list is cleared on detach.
     */
    private List<OnOffsetChangedListener> offsetListeners;
    private List<ScrollCallback> scrollCallbacks;
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Page index used to ask the pager adapter for the fragment whose list gets bound.
     */
    private int currentPage;

    public SmoothAppBarLayout(Context context) {
        super(context);
        initListeners(null);
    }

    public SmoothAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners(attrs);
    }

    private void initListeners(AttributeSet attributeSet) {
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When the list goes idle at its top with velocity still in its scroller, that
                // positive magnitude flings the bar toward offset 0, expanding it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (RecyclerScrollUtil.reachedTop(SmoothAppBarLayout.this.recyclerView)
                            && scroller != null && scroller.getCurrVelocity() != 0) {
                        behavior.flingAppBar(scroller.getCurrVelocity());
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Reports each list scroll step through the same callbacks that bar drags use.
                dispatchScroll(dy);
            }
        };
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Retries binding on each layout until a RecyclerView has been attached.
                if (recyclerView == null) {
                    bindScrollView();
                }
            }
        });
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        findScrollTarget();
        if (scrollTarget instanceof ViewPager) {
            attachViewPager();
        } else if (scrollTarget instanceof RecyclerView) {
            //TODO
            // you can judge recyclerView is horizontal or vertical.
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (offsetListeners != null) {
            offsetListeners.clear();
        }
    }

    private void findScrollTarget() {
        // The parent is cast to ViewGroup; children are checked in order and the first match wins.
        ViewGroup parent = (ViewGroup) getParent();
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = parent.getChildAt(i);
            if (v instanceof ViewPager || v instanceof RecyclerView) {
                scrollTarget = v;
                break;
            }
        }
    }

    private void attachViewPager() {
        viewPager = (ViewPager) scrollTarget;
        // The page listener is created and registered only once; currentPage starts at the pager's
        // current item, and the list is bound later on a page selection or layout change.
        if (pageChangeListener == null) {
            pageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    currentPage = position;
                    bindScrollView();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
            };
            currentPage = viewPager.getCurrentItem();
            viewPager.addOnPageChangeListener(pageChangeListener);
        }
    }

    public void bindBehavior() {
        if (getLayoutParams() != null) {
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) getLayoutParams();
            // Keeps the behavior only when it is a SmoothAppBarBehavior; with any other behavior,
            // getCurOffset stays 0.
            if (lp.getBehavior() != null && lp.getBehavior() instanceof SmoothAppBarBehavior) {
                behavior = (SmoothAppBarBehavior) lp.getBehavior();
            }
        }
    }


    @Override
    public void addOnOffsetChangedListener(OnOffsetChangedListener listener) {
        // Null and duplicate listeners are ignored.
        if (offsetListeners == null) {
            offsetListeners = new ArrayList<>();
        }
        if (listener != null && !offsetListeners.contains(listener)) {
            offsetListeners.add(listener);
        }
    }

    @Override
    public void removeOnOffsetChangedListener(OnOffsetChangedListener listener) {
        if (offsetListeners != null && listener != null) {
            offsetListeners.remove(listener);
        }
    }

    void dispatchOffsetChanged(int verticalOffset) {
        if (offsetListeners != null) {
            // The size is read once before the loop, so the listener count is fixed for each
            // dispatch.
            for (int i = 0, z = offsetListeners.size(); i < z; i++) {
                final OnOffsetChangedListener listener = offsetListeners.get(i);
                if (listener != null) {
                    listener.onOffsetChanged(this, verticalOffset);
                }
            }
        }
    }

    public void addScrollCallback(ScrollCallback callback) {
        if (scrollCallbacks == null) {
            scrollCallbacks = new ArrayList<>();
        }
        if (callback != null && !scrollCallbacks.contains(callback)) {
            scrollCallbacks.add(callback);
        }
    }

    public void removeScrollCallback(ScrollCallback callback) {
        if (scrollCallbacks != null && callback != null) {
            scrollCallbacks.remove(callback);
        }
    }

    void dispatchScroll(int dy) {
        if (scrollCallbacks != null) {
            for (int i = 0, z = scrollCallbacks.size(); i < z; i++) {
                final ScrollCallback callback = scrollCallbacks.get(i);
                if (callback != null) {
                    callback.onScrollOffsetChanged(this, dy);
                }
            }
        }
    }

    public int getCurOffset() {
        if (behavior == null) {
            return 0;
        }
        return behavior.getTopAndBottomOffset();
    }

    private void bindScrollView() {
        if (scrollTarget instanceof ViewPager) {
            PagerAdapter adapter = ((ViewPager) scrollTarget).getAdapter();
            Fragment fragment = null;
            if (adapter instanceof FragmentPagerAdapter) {
                // Asks the adapter's getItem for the current page; only a ScrollableFragment whose
                // scrollable view is a RecyclerView gets bound, and anything else leaves the
                // previous binding in place.
                fragment = ((FragmentPagerAdapter) adapter).getItem(currentPage);
            } else if (adapter instanceof FragmentStatePagerAdapter) {
                fragment = ((FragmentStatePagerAdapter) adapter).getItem(currentPage);
            }
            if (fragment instanceof ScrollableFragment) {
                ScrollableFragment f = (ScrollableFragment) fragment;
                if (f.getScrollableView() instanceof RecyclerView) {
                    attachRecyclerView((RecyclerView) f.getScrollableView());
                }
            }
        } else if (scrollTarget instanceof RecyclerView) {
            attachRecyclerView((RecyclerView) scrollTarget);
        }
    }

    private void attachRecyclerView(RecyclerView v) {
        // Rebinding the same list does nothing; otherwise the scroll listener moves from the old
        // list to the new one and the scroller is captured again for the new list.
        if (v != recyclerView) {
            if (recyclerView != null) {
                recyclerView.removeOnScrollListener(scrollListener);
            }
            recyclerView = v;
            recyclerView.addOnScrollListener(scrollListener);

            captureScroller();
        }
    }

    /**
     * Reads private RecyclerView fields to reach its fling scroller, unwrapping a ScrollerCompat
     * when needed; if a field is missing or inaccessible, the stack trace is printed and scroller
     * keeps its earlier value.
     */
    private void captureScroller() {
        try {
            Field field = RecyclerView.class.getDeclaredField("mViewFlinger");
            field.setAccessible(true);
            Object object = field.get(recyclerView);

            field = object.getClass().getDeclaredField("mScroller");
            field.setAccessible(true);
            object = field.get(object);

            if(object instanceof ScrollerCompat) {
                field = ScrollerCompat.class.getDeclaredField("mScroller");
                field.setAccessible(true);
                scroller = (OverScroller) field.get(object);
            } else if(object instanceof OverScroller) {
                scroller = (OverScroller) object;
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public View getScrollView() {
        return recyclerView;
    }

    public int getScrollState() {
        if(recyclerView == null) {
            return RecyclerView.SCROLL_STATE_IDLE;
        }
        return recyclerView.getScrollState();
    }

    /**
     * False with no list; otherwise the negation of RecyclerScrollUtil.reachedBottom, which
     * FlingRunnable checks after a collapsing fling.
     */
    public boolean isAtTop() {
        if(recyclerView == null) {
            return false;
        }
        return !RecyclerScrollUtil.reachedBottom(recyclerView);
    }

    /**
     * False with no list; otherwise the negation of RecyclerScrollUtil.reachedTop, which makes
     * downward drags over the list go to the list first.
     */
    public boolean isAtBottom() {
        if(recyclerView == null) {
            return false;
        }
        return !RecyclerScrollUtil.reachedTop(recyclerView);
    }

    public void flingList(int velocityX, int velocityY) {
        if(recyclerView == null) {
            return;
        }
        recyclerView.fling(velocityX, velocityY);
    }

    public void scrollAppBarBy(int dy) {
        if(behavior != null) {
            behavior.dragScroll(dy);
        }
    }

    public int getScrollRange() {
        // With a height of 200 and showHeight 56, the range is 144, so the offset spans -144 to 0
        // and 56 px stay visible when collapsed.
        return getHeight() - showHeight;
    }

    public void setShowHeight(int height) {
        this.showHeight = height;
    }

    /**
     * Receives the dy both from list scroll steps and from bar drags, before any clamping.
     */
    public interface ScrollCallback {
        void onScrollOffsetChanged(SmoothAppBarLayout appBarLayout, int dy);
    }
}
