/*
 * A pager title whose text size grows from the small size to the large one as its page is entered
 * and shrinks back as it is left, following the percent the indicator reports. Sizes default to 26
 * and 17 or come from the three-argument constructor.
 */
package com.melnotia.maimai.module.main.tab.widget;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class HomeScaleTitleView extends SimplePagerTitleView {

    //选中字体大小
    private int maxTextSize = 26;
    //未选中字体大小
    private int minTextSize = 17;

    public HomeScaleTitleView(Context context) {
        super(context);
    }

    public HomeScaleTitleView(Context context, int maxTextSize, int minTextSize) {
        super(context);
        this.maxTextSize = maxTextSize;
        this.minTextSize = minTextSize;
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        super.onEnter(index, totalCount, enterPercent, leftToRight);
        // Linear interpolation between the two sizes; with the defaults, enterPercent 0.5 gives 17
        // + 9 × 0.5 = 21.5.
        setTextSize(minTextSize + (maxTextSize-minTextSize)*enterPercent);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        super.onLeave(index, totalCount, leavePercent, leftToRight);
        // Mirror of onEnter: leavePercent 0 keeps the large size and 1 reaches the small one.
        setTextSize(maxTextSize - (maxTextSize - minTextSize) * leavePercent);
    }

}
