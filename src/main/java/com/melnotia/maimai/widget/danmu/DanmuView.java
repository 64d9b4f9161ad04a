/*
 * One scrolling broadcast entry: an avatar image and a text inflated from a layout resource.
 * setData fills or clears both, and getDanmuWidth reports the on-screen width, estimated from the
 * text when the view has not been laid out yet. The public channel and active fields are set by
 * DanmuLayout to track which lane the view occupies.
 */
package com.melnotia.maimai.widget.danmu;

import android.content.Context;
import android.text.Html;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.net.http.broadcat.BroadcastItem;
import com.melnotia.maimai.ui.glide.GlideUtils;

public class DanmuView extends FrameLayout {


    private TextView content;
    private ImageView avatar;

    public boolean active;

    public DanmuLayout.DanmuChannel channel;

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
        LayoutInflater.from(context).inflate(R.layout.layout_item_danmu, this);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is kept but the width becomes unspecified, so children measure to their full
        // content width instead of being limited by the parent's width.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.UNSPECIFIED);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    public void setData(BroadcastItem itemInfo) {
        // Children are looked up lazily on first use; both are cleared first, so a null item
        // leaves the view empty.
        if (avatar == null) {
            avatar = findViewById(R.id.danmu_avatar);
        }
        if (content == null) {
            content = findViewById(R.id.danmu_content);
        }

        avatar.setImageDrawable(null);
        content.setText("");

        if (itemInfo == null) {
            return;
        }

        // Type 1 shows a fixed system avatar; other types show the default avatar as a placeholder
        // while Glide loads the head portrait into the same view.
        if (itemInfo.getBroadcastType() == 1) {
            avatar.setImageResource(R.drawable.bd_avatar_system);
        } else {
            avatar.setImageResource(R.drawable.ic_mine_avatar);

            GlideUtils.loadCenterCropImage(getContext(), avatar, itemInfo.getHeadPortrait(), R.drawable.ic_mine_avatar);
        }


        // fontContent wins when non-empty; the HTML is parsed and flattened to plain text, so its
        // markup is dropped.
        String realContent = TextUtils.isEmpty(itemInfo.getFontContent()) ? itemInfo.getContent() : itemInfo.getFontContent();
        content.setText(Html.fromHtml(realContent).toString());
    }

    public int getDanmuWidth() {
        int w = getWidth();
        // Before layout the width is 0, so it is estimated as the text's desired width plus 32.5
        // dp: 200 px of text at density 2 gives 200 + 65 = 265. Before setData has found the
        // TextView the result stays 0.
        if (w <= 0 && content != null) {
            float p = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    32.5f,
                    getResources().getDisplayMetrics());

            w = (int) (Layout.getDesiredWidth(content.getText(), content.getPaint()) + p);
        }
        return w;
    }


    public void setDanmuChannel(DanmuLayout.DanmuChannel danmuChannel) {
        channel = danmuChannel;
    }

    public DanmuLayout.DanmuChannel getDanmuChannel() {
        return channel;
    }
}
