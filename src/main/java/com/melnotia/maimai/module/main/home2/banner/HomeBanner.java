/*
 * The constructor builds the pager in code with cycling on and gives it a BannerAdapter that reads
 * the shared items list. setBannerEntry replaces that list, refreshes the pages and runs the timer
 * only when there is more than one image. Detaching stops it, and this class restarts it only in
 * setBannerEntry. Because getItemPosition answers POSITION_NONE, every refresh rebuilds all pages.
 */
package com.melnotia.maimai.module.main.home2.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.melnotia.maimai.net.model.banner.PageBannerEntry;
import com.melnotia.maimai.net.model.banner.PageBannerItem;
import com.melnotia.maimai.ui.glide.GlideUtils;

import java.util.ArrayList;
import java.util.List;

import pl.pzienowicz.autoscrollviewpager.AutoScrollViewPager;

/**
 * The banners of the home list, one image a page, turning by themselves every few seconds; a tap
 * on one goes to its listener.
 */
public class HomeBanner extends FrameLayout {
    /**
     * Also passed to startAutoScroll, so the first turn waits the same 4 s as the later ones.
     */
    private static final int INTERVAL_MS = 4000;

    public interface OnBannerItemClickListener {
        void onBannerItemClick(PageBannerItem item);
    }

    private final AutoScrollViewPager pager;
    private final List<PageBannerItem> items = new ArrayList<>();
    private OnBannerItemClickListener listener;

    public HomeBanner(Context context) {
        this(context, null);
    }

    public HomeBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new AutoScrollViewPager(context);
        pager.setInterval(INTERVAL_MS);
        pager.setCycle(true);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The adapter reads items directly, so every change to the list needs
        // notifyDataSetChanged.
        pager.setAdapter(new BannerAdapter());
    }

    public void setBannerEntry(PageBannerEntry entry) {
        items.clear();
        // A null entry or a null bannerList leaves the banner empty, with no pages.
        if (entry != null && entry.bannerList != null) {
            items.addAll(entry.bannerList);
        }
        pager.getAdapter().notifyDataSetChanged();
        // The timer is stopped first so that a call never leaves two runs going; with 0 or 1 image
        // it stays stopped, as there is nothing to turn to.
        pager.stopAutoScroll();
        if (items.size() > 1) {
            pager.startAutoScroll(INTERVAL_MS);
        }
    }

    public void setOnBannerClickListener(OnBannerItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopped on detach; nothing here starts it again when the view is attached again.
        pager.stopAutoScroll();
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // item is final and captured, so each page reports its own banner when tapped.
            final PageBannerItem item = items.get(position);
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            GlideUtils.loadImage(container.getContext(), image, item.imgUrl);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBannerItemClick(item);
                    }
                }
            });
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // object is the ImageView that instantiateItem returned for this position.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
            // so new images show even at the same positions.
            return POSITION_NONE;
        }
    }
}
