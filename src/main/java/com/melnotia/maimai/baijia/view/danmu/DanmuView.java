/*
 * Shows one banner item: it inflates an avatar and a text layout, fills them from an ActivityRank,
 * and reports its width to DanmuLayout for placement. The layout owns the channel and inUse fields
 * and sets them as it places and recycles the view.
 */
package com.melnotia.maimai.baijia.view.danmu;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnotia.maimai.bj.R;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.net.model.bj.ActivityRank;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.utils.TextFormatUtils;

public class DanmuView extends FrameLayout {

    private ImageView avatar;
    private TextView content;
    public DanmuLayout.DanmuChannel channel;
    public boolean inUse;

    public DanmuView(Context context) {
        super(context);
        init(context);
    }

    public DanmuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DanmuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setClipChildren(false);
        setClipToPadding(false);
        LayoutInflater.from(context).inflate(R.layout.baijia_danmuview, this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // Keeps the size but drops the limit, so the item measures its full content width instead
        // of being narrowed to fit the parent.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.UNSPECIFIED);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setData(ActivityRank data) {
        // Children are looked up on first use and cached.
        if (avatar == null) {
            avatar = findViewById(R.id.iv_avatar);
        }
        if (content == null) {
            content = findViewById(R.id.tv_content);
        }
        //视图会被复用，先清空旧内容
        avatar.setImageDrawable(null);
        content.setText("");
        // Null, which recycling passes, leaves the item blank.
        if (data == null) {
            return;
        }
        GlideUtils.loadImage(getContext(), avatar, data.avatar, R.drawable.ic_mine_avatar);
        String amount = String.valueOf(data.amount);
        String text = ResourceUtils.getString(R.string.win_x_golds, amount);
        // The amount is highlighted within the formatted string.
        content.setText(TextFormatUtils.highlightText(text, amount, Color.parseColor("#FAF7A0")));
    }


    public int getDanmuWidth() {
        int width = getWidth();
        // Before the first layout the width is 0, so it is estimated as 40dp plus the text width;
        // at density 2 with 300px of text, that gives 380px.
        if (width <= 0 && content != null) {
            float constant = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
            width = (int) (constant + Layout.getDesiredWidth(content.getText(), content.getPaint()));
        }
        return width;
    }

    public void setDanmuChannel(DanmuLayout.DanmuChannel danmuChannel) {
        channel = danmuChannel;
    }

    public DanmuLayout.DanmuChannel getDanmuChannel() {
        return channel;
    }
}
