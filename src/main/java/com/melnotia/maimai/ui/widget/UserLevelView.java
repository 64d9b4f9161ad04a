/*
 * Shows a horizontal row of level badge images: an optional anchor icon first, then rich-level and
 * charm-level icons looked up from RoomUserLevel, each loaded through ImageLoader. setUserIcons
 * and setLevelIcons build a list of UserIconBean and hand it to setIcon. setIcon clears the row
 * and adds one image view for each entry with a non-empty icon string. Icons share one height and
 * a gap between them, with no gap after the last.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melnotia.maimai.common.util.CollectionUtils;
import com.melnotia.maimai.common.util.DensityUtils;
import com.melnotia.maimai.net.model.user.UserIconBean;
import com.melnotia.maimai.ui.glide.ImageLoader;
import com.melnotia.maimai.utils.roomManager.pojo.RoomUserLevel;

import java.util.ArrayList;
import java.util.List;

import tv.master.common.R;

public class UserLevelView extends LinearLayout {
    private int iconSize;
    private int iconMargin;
    /**
     * Read from the rich_first attribute; false puts the charm icon before the rich icon.
     */
    private boolean iconFirst;

    public UserLevelView(Context context) {
        super(context);
        initView(context, null);
    }

    public UserLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public UserLevelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.HORIZONTAL);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UserLevelView);
            iconFirst = typedArray.getBoolean(R.styleable.UserLevelView_rich_first, false);
            typedArray.recycle();
        }
        // Height and gap are set in dp here, and onMeasure may later replace the height with an
        // exact height from the parent.
        iconSize = DensityUtils.dp2px(context, 15.0F);
        iconMargin = DensityUtils.dp2px(context, 4.0F);
    }

    /**
     * Only an EXACTLY height spec above zero overrides iconSize; for example, a 20dp layout height
     * makes icons created afterwards 20dp tall. Views that already exist keep their height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            if (size > 0) {
                iconSize = size;
            }
        }
    }

    public void setUserIcons(int anchorLevel, String anchorIcon, int richLevel) {
        this.setUserIcons(anchorLevel, anchorIcon, richLevel, 0);
    }

    /**
     * Passes no anchor icon, so only the two level icons can appear.
     */
    public void setLevelIcons(int richLevel, int charmLevel) {
        this.setUserIcons(0, null, richLevel, charmLevel);
    }

    public void setUserIcons(int anchorLevel, String anchorIcon, int richLevel, int charmLevel) {
        // 图标顺序: 主播图标在前, 财富等级与魅力等级的先后由 rich_first 决定
        List<UserIconBean> iconUrls = new ArrayList<>();

        if (!TextUtils.isEmpty(anchorIcon)) {
            UserIconBean iconBean = new UserIconBean();
            iconBean.icon = anchorIcon;
            iconBean.type = 3;
            iconUrls.add(iconBean);
        }


        UserIconBean richIconBean = null;
        RoomUserLevel userRichLevel = RoomUserLevel.Factory.fromRichLevel(richLevel);
        // A level of 0, or a level whose factory entry has no resource, adds no rich icon.
        if (richLevel != 0 && userRichLevel.richLevelNameRes != 0) {
            richIconBean = new UserIconBean();
            richIconBean.icon = ImageLoader.resourceUri(userRichLevel.richLevelNameRes);
            richIconBean.type = 1;
        }

        UserIconBean charmIconBean = null;
        RoomUserLevel userCharmLevel = RoomUserLevel.Factory.fromCharmLevel(charmLevel);
        if (charmLevel != 0 && userCharmLevel.charmLevelIconRes != 0) {
            charmIconBean = new UserIconBean();
            charmIconBean.icon = ImageLoader.resourceUri(userCharmLevel.charmLevelIconRes);
            charmIconBean.type = 2;
        }


        if (iconFirst) {
            if (richIconBean != null) {
                iconUrls.add(richIconBean);
            }
            if (charmIconBean != null) {
                iconUrls.add(charmIconBean);
            }
        } else {
            if (charmIconBean != null) {
                iconUrls.add(charmIconBean);
            }
            if (richIconBean != null) {
                iconUrls.add(richIconBean);
            }
        }

        setIcon(iconUrls);
    }

    /**
     * Clears the row before the empty check, so a null or empty list removes every previous icon.
     */
    public void setIcon(List<UserIconBean> icons) {
        removeAllViews();

        if (CollectionUtils.isEmpty(icons)) {
            return;
        }
        int count = icons.size();

        // Finds the last entry with a non-empty icon so that view gets no trailing gap. For icons
        // A, empty, B, lastValidIndex is 2: A gets the gap and B gets none.
        int lastValidIndex = -1;
        for (int i = 0; i < count; i++) {
            if (!TextUtils.isEmpty(icons.get(i).icon)) {
                lastValidIndex = i;
            }
        }

        int validChildCount = 0;
        for (int i = 0; i < count; i++) {
            UserIconBean iconInfo = icons.get(i);
            if (!TextUtils.isEmpty(iconInfo.icon)) {
                // The child index is validChildCount, not i, so skipped entries leave no holes
                // among the children.
                ImageView iconView = createIconView(validChildCount, i == lastValidIndex);
                validChildCount++;
                ImageLoader.load(getContext(), iconView, iconInfo.icon);
            }
        }
    }

    /**
     * Reuses an ImageView already at the given child index and only updates its end margin.
     * Otherwise it appends a new SafeImageView that is iconSize tall and as wide as its image.
     */
    private ImageView createIconView(int index, boolean isEnd) {
        if (index < getChildCount() && getChildAt(index) instanceof ImageView) {
            View imageView = getChildAt(index);
            LayoutParams params = (LayoutParams) imageView.getLayoutParams();
            params.setMarginEnd(isEnd ? 0 : iconMargin);
            imageView.setLayoutParams(params);
            return (ImageView) imageView;
        }

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, iconSize);
        // The last icon gets no end margin, so the row ends flush with the final image.
        if (!isEnd) {
            params.setMarginEnd(iconMargin);
        }
        ImageView view = new SafeImageView(getContext());
        view.setLayoutParams(params);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(view);
        return view;
    }
}
