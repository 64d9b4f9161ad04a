/*
 * A single danmu bubble inflated from a layout that holds an avatar and a text line. DanmuLayout
 * binds a rank through setData, places the bubble in a channel and reads getDanmuWidth to decide
 * when it has left the screen. Its width comes from its content rather than the parent's limit.
 */
package com.melnotia.maimai.luckynumber.danmu;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.luckynumber.R;
import com.melnotia.maimai.net.model.bj.ActivityRank;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.utils.TextFormatUtils;

public class DanmuView extends FrameLayout {
    public DanmuView(Context context) {
        super(context);
        initView(context);
    }

    public DanmuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DanmuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setClipChildren(false);
        setClipToPadding(false);

        // Inflates into this view; the child views are looked up lazily in setData.
        LayoutInflater.from(context).inflate(R.layout.luckynumber_danmuview, this);
    }

    private ImageView avatarView;
    private TextView contentView;
    public DanmuLayout.Channel channel;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps the parent's size but makes the width unspecified, so long text makes the bubble
        // wider instead of wrapping.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.UNSPECIFIED), heightMeasureSpec);
    }

    /**
     * Looks up the children on first use, then resets them before binding. A null rank leaves the
     * bubble blank, which is how recycled views are cleared.
     */
    public void setData(ActivityRank rank) {

        if (avatarView == null) {
            avatarView = findViewById(R.id.iv_avatar);
        }

        if (contentView == null) {
            contentView = findViewById(R.id.tv_content);
        }

        avatarView.setImageDrawable(null);
        contentView.setText("");

        if (rank == null) {
            return;
        }


        GlideUtils.loadImage(getContext(), avatarView, rank.avatar, R.drawable.ic_mine_avatar);

        // The amount is divided by 100, so 1234 becomes "12.34"; that text is highlighted inside
        // the formatted string.
        String amount = String.valueOf(rank.amount / 100.0f);
        String content = ResourceUtils.getString(R.string.win_x_golds, amount);
        contentView.setText(TextFormatUtils.highlightText(content, amount, Color.parseColor("#FAF7A0")));

    }


    /**
     * Before its first layout the bubble reports 0 width, so the text's desired width plus 32.5dp
     * of fixed spacing is used instead; this stays 0 until setData has run.
     */
    public int getDanmuWidth() {
        int width = getWidth();
        if (width <= 0) {
            if (contentView != null) {
                float other = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        11 + 5 + 8.5f + 8, getResources().getDisplayMetrics());
                width = (int) (Layout.getDesiredWidth(contentView.getText(), contentView.getPaint()) + other);
            }
        }
        return width;
    }

    /**
     * Set by DanmuLayout when bound and cleared on recycle; updatePositions moves only active
     * views.
     */
    public boolean active;

    public void setDanmuChannel(DanmuLayout.Channel channel) {
        this.channel = channel;
    }

    public DanmuLayout.Channel getDanmuChannel() {
        return channel;
    }
}
