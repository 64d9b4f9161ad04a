/*
 * Arranges child views left to right and wraps to a new line when the next child, with its
 * horizontal margins, would pass the width minus horizontal padding, with lineSpacing between
 * lines. onMeasure and onLayout apply the same wrap rule, and onLayout also stores availableWidth
 * and the number of children per line in lineCounts. The posted operations rebuild the child list
 * from those stored values and the children's measured widths, so their results depend on an
 * earlier measure and layout pass. applyOptimalLayout regroups tags by repeated knapsack packing,
 * applyStretchLayout inserts SpaceView spacers to spread each full line, and keepFirstLines drops
 * children past a given line.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import tv.master.common.R;

/**
 * 标签流布局
 */
public class FlowLayout extends ViewGroup {

    /**
     * Vertical gap in pixels added between consecutive lines, read from the flowLineSpacing
     * attribute with a default of 0.
     */
    private int lineSpacing = 0;
    /**
     * Width minus horizontal padding from the latest onLayout. It stays 0 until the first layout,
     * and it is the capacity used by selectBestFit and the line length used by applyStretchLayout.
     */
    private int availableWidth;
    /**
     * Tags in the order selectBestFit chose, line after line; applyOptimalLayout re-adds them as
     * children and then clears the list.
     */
    List<View> pendingViews = new ArrayList<>();

    /**
     * 每一行包含的元素个数
     */
    List<Integer> lineCounts = new ArrayList<>();

    /**
     * Kept so applyStretchLayout can create SpaceView instances.
     */
    private Context context;

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        lineSpacing = array.getDimensionPixelSize(R.styleable.FlowLayout_flowLineSpacing, 0);
        array.recycle();
    }

    /**
     * Passes null attributes down the constructor chain, so lineSpacing takes its default of 0.
     */
    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        // 当前ViewGroup宽度
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);

        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        // 当前ViewGroup的高度
        int selfHeight = MeasureSpec.getSize(heightMeasureSpec);

        // ViewGroup 中行左边已被占用的宽度
        int lineUsed = paddingLeft + paddingRight;
        // ViewGroup 中行高
        int lineHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE children take no space and are not placed on any line.
            if (child.getVisibility() == GONE) {
                continue;
            }
            int widthUsed = 0;
            int heightUsed = 0;
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // 如果 LayoutParams 继承自 MarginLayoutParams, 则可以获取其 margin 值.
            if (params instanceof MarginLayoutParams) {
                // The running paddingTop, which grows with every finished line, is passed as
                // height already used, so the height offered to later children shrinks line by
                // line.
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, paddingTop);
                MarginLayoutParams mlp = (MarginLayoutParams) params;
                widthUsed = mlp.leftMargin + mlp.rightMargin;
                heightUsed = mlp.topMargin + mlp.bottomMargin;
            } else {
                // Children without margin params contribute no margins to the line width or
                // height.
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }

            // 获取子view的宽高
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // 在子view的基础上加上 margin 值, 此时为子view占用空间的宽高值
            childWidth += widthUsed;
            childHeight += heightUsed;

            // 检测是否需要换行
            if (lineUsed > paddingLeft + paddingRight && lineUsed + childWidth > selfWidth) {
                // 换新行
                // 累加行高和行间距
                paddingTop += lineHeight + lineSpacing;
                // 重置行宽度
                lineUsed = paddingLeft + paddingRight;
                lineHeight = 0;
            }

            // 获取最大行高
            if (childHeight > lineHeight) {
                lineHeight = childHeight;
            }

            // 累加子view 宽度到 lineWidth
            lineUsed += childWidth;
        }

        // 如果 ViewGroup 的 heightMeasureSpec 模式不是 MeasureSpec.EXACTLY
        // 则 ViewGroup 的高度需要重新计算
        if (modeHeight != MeasureSpec.EXACTLY) {
            // 此时 selfHeight 是从布局中获取到的值, 应该使用计算得到的值覆盖
            selfHeight = lineHeight + paddingTop + paddingBottom;
        }
        setMeasuredDimension(selfWidth, selfHeight);
    }

    /**
     * Places visible children at their measured sizes using the same wrap rule as onMeasure,
     * offsets each by its left and top margins, and records how many children each line holds.
     * Example: with no padding and width 100, children 60, 30 and 50 wide (margins included) land
     * on lines [60, 30] and [50], so lineCounts becomes [2, 1].
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // 上下左右padding
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();

        // 当前ViewGroup宽度
        int selfWidth = r - l;
        // This width becomes the knapsack capacity and the stretch line length for the posted
        // rebuilds.
        availableWidth = selfWidth - paddingLeft - paddingRight;

        // 当前行的起始位置
        int childLeft = paddingLeft;
        int childTop = paddingTop;
        // 行高
        int lineHeight = 0;
        // 累积计算单行的宽度, 包括Margin, 以便换行
        int lineWidth = paddingLeft + paddingRight;
        // 记录每一行包含的元素个数
        lineCounts.clear();
        // Children placed on the current line so far. The count is pushed into lineCounts at each
        // wrap and once more after the loop, so with no visible children lineCounts is [0].
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            // 获取子view测量宽度
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            /*
             * 把总宽度累加上当前view及其margin宽度
             * 如果大于 ViewGroup 宽度, 则换行
             */
            // margin值
            int margin_width = 0;
            int margin_height = 0;

            // 子view的位置
            int left = childLeft;
            int top = childTop;

            // 获取View的Margin值,如果 LayoutParams 继承自 MarginLayoutParams 则可以使用 view.getLayoutParams().leftMargin 方式获取
            LayoutParams layoutParams = child.getLayoutParams();
            if (layoutParams instanceof MarginLayoutParams) {
                MarginLayoutParams marginLayoutParams = (MarginLayoutParams) layoutParams;
                margin_width = marginLayoutParams.leftMargin + marginLayoutParams.rightMargin;
                margin_height = marginLayoutParams.topMargin + marginLayoutParams.bottomMargin;

                // The child is drawn after its left and top margins, while childWidth below
                // includes both horizontal margins for advancing childLeft.
                left = marginLayoutParams.leftMargin + childLeft;
                top = marginLayoutParams.topMargin + childTop;
            }

            childWidth += margin_width;
            childHeight += margin_height;

            // 是否需要换行
            if (lineWidth > paddingLeft + paddingRight && lineWidth + childWidth > selfWidth) {

                lineCounts.add(count);
                count = 0;

                // 重置起始横坐标
                childLeft = paddingLeft;
                // 换行, 对子view的top做累加
                childTop = childTop + lineHeight + lineSpacing;

                // 换行并清空行高度和行宽度
                lineWidth = paddingLeft + paddingRight;

                lineHeight = 0;

                // On a wrap the position is recomputed from the new line's start, because left and
                // top above were taken from the previous line.
                left = childLeft;
                top = childTop;
                if (layoutParams instanceof MarginLayoutParams) {
                    MarginLayoutParams marginLayoutParams = (MarginLayoutParams) layoutParams;
                    left = paddingLeft + marginLayoutParams.leftMargin;
                    top = childTop + marginLayoutParams.topMargin;
                }
            }

            // 进行逐个子view宽高计算后再layout才能设置正确位置
            child.layout(left, top, left + childWidth - margin_width, top + childHeight - margin_height);
            // Only children actually laid out count toward the line, matching how keepFirstLines
            // later counts non-GONE children.
            count += 1;

            // 取当前行内最大高度view的高度作为行高
            if (childHeight > lineHeight) {
                lineHeight = childHeight;
            }

            // 将横坐标移动实际子view宽度 + 水平方向margin
            childLeft += childWidth;

            // 移动子view横坐标留给其他子view
            lineWidth += childWidth;
        }

        // Records the last line, which never reaches the wrap branch.
        lineCounts.add(count);
    }

    /**
     * 最优布局
     */
    public void requestOptimalLayout() {

        // Deferred through post, so the rebuild runs later on the UI thread instead of inside the
        // caller.
        post(new Runnable() {
            @Override
            public void run() {
                applyOptimalLayout();
            }
        });
    }

    /**
     * Counts non-SpaceView children as tags, takes each measured width plus horizontal margins and
     * clamps it to availableWidth. selectBestFit then fills pendingViews, and all children are
     * replaced by pendingViews, which drops every SpaceView. Clamping keeps every tag within the
     * knapsack capacity, so each tag can be placed.
     */
    private void applyOptimalLayout() {

        int count = getChildCount();

        // 如果FlowLayout 尚未包含子View，则无需计算
        if (count == 0) {
            return;
        }

        // 从FlowLayout中获得总的标签数目
        int tagCount = 0;
        for (int i = 0; i < count; i++) {
            if (!(getChildAt(i) instanceof SpaceView)) {
                tagCount += 1;
            }
        }

        // 构造标签原始数据
        View tags[] = new View[tagCount];
        int tagWidths[] = new int[tagCount];
        int index = 0;
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            if (!(v instanceof SpaceView)) {
                tags[index] = v;

                LayoutParams layoutParams = v.getLayoutParams();

                int width = v.getMeasuredWidth();

                // 计算layout中设置的 margin
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    MarginLayoutParams marginParams = (MarginLayoutParams) layoutParams;
                    tagWidths[index] = width + marginParams.leftMargin + marginParams.rightMargin;
                } else {
                    tagWidths[index] = width;
                }

                index += 1;
            }
        }

        // 如果标签宽度大于容器，则截取标签宽度等于容器宽度
        int[] originWidthList = new int[tagCount];
        for (int i = 0; i < tagCount; i++) {
            // Example: with availableWidth 100 a 130-wide tag counts as 100 wide and so fills a
            // line by itself.
            originWidthList[i] = tagWidths[i] <= availableWidth ? tagWidths[i] : availableWidth;
        }

        selectBestFit(tags, originWidthList);

        // Removing all children first detaches the tags so they can be re-added in the new order.
        removeAllViews();
        for (View v : pendingViews) {
            addView(v);
        }
        pendingViews.clear();
    }

    /**
     * Solves a 0/1 knapsack with capacity availableWidth, where c[i][j] holds the largest total
     * width reachable with the first i tags in capacity j, and b marks the tags taken while
     * backtracking. The taken tags form one line and are appended to pendingViews, and the method
     * recurses on the rest, so pendingViews ends up as a sequence of tightly packed lines.
     * Example: capacity 100 and widths 60, 50 and 40 give c[3][100] = 100. Backtracking takes 40
     * and then 60, and the recursive call places 50 alone.
     */
    private void selectBestFit(View tags[], int []tagWidthList) {
        int size = tags.length;
        int [][]c = new int[size + 1][availableWidth + 1];
        for (int i = 0; i < size + 1; i++) {
            for (int j = 0; j < availableWidth; j++) {
                c[i][j] = 0;
            }
        }
        boolean[] b = new boolean[size];
        for (int i = 0; i < size; i++) {
            b[i] = false;
        }

        for (int i = 1; i <= size; i++) {
            // Starting j at the tag's width keeps the index j - width non-negative.
            for (int j = tagWidthList[i - 1]; j <= availableWidth; j++) {
                c[i][j] = c[i - 1][j] > c[i - 1][j - tagWidthList[i - 1]] + tagWidthList[i - 1]
                        ? c[i - 1][j] : c[i - 1][j - tagWidthList[i - 1]] + tagWidthList[i - 1];
            }
        }

        int s = availableWidth;
        // Backtracks from full capacity: a tag is taken when adding it reproduces the stored
        // optimum. A tag wider than the remaining capacity is skipped.
        for (int i = size; i > 0; i--) {
            if (s < tagWidthList[i - 1]) {
                continue;
            }
            if (c[i][s] == c[i - 1][s - tagWidthList[i - 1]] + tagWidthList[i - 1]) {
                b[i - 1] = true;
                s -= tagWidthList[i - 1];
            }
        }

        // 缓存最优解
        int left = size;
        // Taken tags keep their original relative order within the line.
        for (int i = 0; i < size; i++) {
            if (b[i]) {
                pendingViews.add(tags[i]);
                left -= 1;
            }
        }

        // 如果已经计算完所有标签，则终止递归
        if (left == 0) {
            return;
        }

        // 计算剩余标签最优解
        View leftTags[] = new View[left];
        int []widthList = new int[left];
        int j = 0;
        for (int i = 0; i < size; i++) {
            if (!b[i]) {
                leftTags[j] = tags[i];
                widthList[j] = tagWidthList[i];
                j += 1;
            }
        }
        // Each round takes at least one tag: if nothing was taken earlier, s is still the full
        // capacity at i = 1 and the first tag matches. The list therefore shrinks with every call.
        selectBestFit(leftTags, widthList);
    }

    /**
     * 拉伸布局
     */
    public void requestStretchLayout() {

        post(new Runnable() {
            @Override
            public void run() {
                applyStretchLayout();
            }
        });
    }

    /**
     * Collects tags and widths the same way as applyOptimalLayout, then rebuilds the children
     * greedily. Once tag i no longer fits, the line from start to i - 1 gets its spare width split
     * evenly into SpaceView gaps between its tags, and tag i is tried again as the start of the
     * next line. Example: capacity 100 and four tags 30 wide: tag 3 overflows at 120, and the
     * spare 10 over 2 gaps gives 5-wide spacers after tags 0 and 1. The remainder of the integer
     * division stays unused, and the last line gets no spacers. Spacers from an earlier pass are
     * dropped because only non-SpaceView children are collected.
     */
    private void applyStretchLayout() {

        int count = getChildCount();

        // 如果FlowLayout尚未包含子View，则无需计算
        if (count == 0) {
            return;
        }

        // 从FlowLayout中获得总的标签数目
        int tagCount = 0;
        for (int i = 0; i < count; i++) {
            if (!(getChildAt(i) instanceof SpaceView)) {
                tagCount += 1;
            }
        }

        // 构造标签原始数据
        View tags[] = new View[tagCount];
        int tagWidths[] = new int[tagCount];
        int index = 0;
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            if (!(v instanceof SpaceView)) {
                tags[index] = v;

                LayoutParams layoutParams = v.getLayoutParams();

                int width = v.getMeasuredWidth();

                // 计算layout中设置的 margin
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    MarginLayoutParams marginParams = (MarginLayoutParams) layoutParams;
                    tagWidths[index] = width + marginParams.leftMargin + marginParams.rightMargin;
                } else {
                    tagWidths[index] = width;
                }

                index += 1;
            }
        }

        removeAllViews();

        // 填充标签
        int lineWidth = 0;
        int start = 0;

        for (int i = 0; i < tagWidths.length; i++) {

            if (lineWidth + tagWidths[i] > availableWidth) {
                lineWidth = availableWidth - lineWidth; // 计算当前行的备用空间宽度
                int quantity = i - 1 - start; // 当前行标签之间的间隔数量，i属于下一行开始的标签

                // quantity is negative only when tag i starts the line and alone exceeds
                // availableWidth. It is added on its own, and the following tag starts a new line.
                if (quantity < 0) {
                    // 此时1行只能容纳1个标签
                    // 此时lineWidth是剩余的空闲宽度，应该都给留空
                    addView(tags[i]);
                    start = i + 1;
                    lineWidth = 0;
                } else {
                    if (quantity > 0) {
                        // 计算空白区域，并添加
                        int space = lineWidth / quantity;
                        // One params object, with the spacer width and height 0, is shared by all
                        // spacers of this line.
                        MarginLayoutParams params = new MarginLayoutParams(space, 0);
                        // 从start填充到i-2控件，每个控件后面添加空白
                        for (int j = start; j < i - 1; j++) {
                            addView(tags[j]);
                            addView(new SpaceView(context), params);
                        }
                    }

                    // i - 1作为当前行的最后一个标签，i作为新的一行开头
                    addView(tags[i - 1]);

                    start = i;
                    // Stepping i back makes the loop's i++ revisit the overflowing tag as the
                    // first one of the new line.
                    i -= 1;
                    lineWidth = 0;
                }
            } else {
                lineWidth += tagWidths[i];
            }
        }

        // 添加剩下的标签
        for (int i = start; i < tagWidths.length; i++) {
            // Tags from start onward never overflowed, so they are added without spacers.
            addView(tags[i]);
        }
    }

    /**
     * Runs both passes in one posted task, so the stretch pass spreads the lines the optimal pass
     * just packed. It uses the measured widths and availableWidth from before the rebuild, because
     * no measure happens in between.
     */
    public void requestRelayout() {

        post(new Runnable() {
            @Override
            public void run() {
                applyOptimalLayout();
                applyStretchLayout();
            }
        });
    }

    /**
     * Uses lineCounts from the latest onLayout to count how many laid-out children the first
     * lineCount lines hold. It then keeps children in order until that many non-GONE ones are
     * seen, and GONE children before that point are kept too. Example: lineCounts [3, 2, 4] with
     * lineCount 2 keeps children up to the fifth visible one. A lineCount above the number of
     * lines keeps every line, and zero or less removes all children.
     */
    public void keepFirstLines(final int lineCount) {

        post(new Runnable() {
            @Override
            public void run() {

                int line = lineCount;

                if (line > lineCounts.size()) {
                    line = lineCounts.size();
                }

                int count = 0;
                for (int i = 0; i < line; i++) {
                    count += lineCounts.get(i);
                }

                List<View> validViews = new ArrayList<>();
                for (int i = 0; i < getChildCount() && count > 0; i++) {
                    View child = getChildAt(i);
                    validViews.add(child);
                    if (child.getVisibility() != GONE) {
                        count -= 1;
                    }
                }

                removeAllViews();
                for (View v : validViews) {
                    addView(v);
                }
            }
        });
    }

    /**
     * Converts any other params type to MarginLayoutParams so the margin branches in measuring,
     * layout and both rebuild passes apply.
     */
    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    /**
     * MarginLayoutParams是ViewGroup内部类,为了能够获取XML布局中子view的 margin 值,需要重构此方法
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    /**
     * addView(View child)时子view没有LayoutParams则由此生成，使用MarginLayoutParams
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(super.generateDefaultLayoutParams());
    }

    /**
     * 布局空白填充对象
     */
    class SpaceView extends View {

        /**
         * Spacers are plain Views. The instanceof SpaceView checks are what keep them out of the
         * tag lists in both rebuild passes.
         */
        public SpaceView(Context context) {
            super(context);
        }
    }
}
