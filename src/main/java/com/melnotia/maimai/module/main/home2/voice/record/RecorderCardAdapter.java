/*
 * Shows the voice prompt cards as fixed-height rows. Only the card at adapter position 0 can start
 * a swipe, and it does so through its own scroll gesture. bindCard works out the row height once
 * and caches it, applies colors with fallback values, and gives the front card's holder to one
 * shared CardSwipeListener. That listener calls startSwipe on the ItemTouchHelper supplied through
 * setItemTouchHelper. Until a helper is set, the gesture is reported as handled but nothing moves.
 */
package com.melnotia.maimai.module.main.home2.voice.record;

import android.graphics.Color;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dallevex.keke.R;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.module.main.home2.voice.card.CardScrollLayout;
import com.melnotia.maimai.net.model.tabvoice.VoiceCard;
import com.melnotia.maimai.ui.ScreenUtils;

import java.lang.ref.SoftReference;

public class RecorderCardAdapter extends PTBaseAdapter {

    private static final String TAG = "RecorderCardAdapter";

    private ItemTouchHelper itemTouchHelper;
    /**
     * One listener instance serves every bound row, and it points only at the holder that was last
     * bound at position 0.
     */
    private CardSwipeListener swipeListener = new CardSwipeListener();

    /**
     * Cached row height in pixels. A value of 0 or below means it has not been computed yet, so
     * the next bind derives it.
     */
    private int itemHeight;

    public RecorderCardAdapter() {
        super(R.layout.item_voicerecorder_card);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        bindCard(holder, (VoiceCard) item);
    }

    public void setItemTouchHelper(ItemTouchHelper itemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper;
    }

    protected void bindCard(BaseViewHolder helper, VoiceCard item) {
        // Example: a 1080 px wide screen at density 2 gives 1080 - 900 = 180 px, which is under
        // the cap of 402 px, so rows are 180 px tall. Only the upper bound is applied; a result of
        // zero or below leaves the cache unset, and the next bind computes it again.
        if (itemHeight <= 0) {
            itemHeight = ScreenUtils.getScreenWidth(mContext) - ResourceUtils.dpToPx(mContext, 450.0F);

            int maxImgHeight = ResourceUtils.dpToPx(mContext, 201.0F);
            if (itemHeight > maxImgHeight) {
                itemHeight = maxImgHeight;
            }
        }

        helper.itemView.getLayoutParams().height = itemHeight;
        // The position read at bind time decides whether this row is the front card.
        int position = helper.getAdapterPosition();

        CardScrollLayout cardScrollLayout = helper.getView(R.id.fl_voicecard_layout);
        TextView titleTv = helper.getView(R.id.tv_voicecard_title);
        TextView contentTv = helper.getView(R.id.tv_voicecard_content);

        cardScrollLayout.setBgGradientColorWithRefresh(new int[]{
                parseColorOrDefault(item.upBgColor, "#9E6EFF"),
                parseColorOrDefault(item.downBgColor, "#75CEFF")
        }, false);

        int fontColor = parseColorOrDefault(item.fontColor, "#ffffff");
        titleTv.setText(item.title);
        titleTv.setTextColor(fontColor);
        contentTv.setText(item.content);
        contentTv.setTextColor(fontColor);

        if (position == 0) {
            swipeListener.setHolder(helper);
            cardScrollLayout.setOnScrollDirectionListener(swipeListener);
        } else {
            if (swipeListener.holderRef != null && swipeListener.holderRef.get() == helper) {
                swipeListener.setHolder(null);
            }
            cardScrollLayout.setOnScrollDirectionListener(null);
        }

    }

    /**
     * Parses colorStr and falls back to defaultVal when parsing throws, for example on a malformed
     * string. defaultVal is parsed first, outside the try, so it must itself be a valid color.
     */
    private int parseColorOrDefault(String colorStr, String defaultVal) {
        int defaultColorInt = Color.parseColor(defaultVal);
        try {
            return Color.parseColor(colorStr);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultColorInt;
        } catch (Throwable t) {
            return defaultColorInt;
        }
    }

    private class CardSwipeListener implements CardScrollLayout.OnScrollDirectionListener {

        /**
         * A soft reference, so get() may later return null. The swipe check treats that the same
         * as having no holder.
         */
        private SoftReference<RecyclerView.ViewHolder> holderRef;

        public void setHolder(RecyclerView.ViewHolder viewHolder) {

            if (viewHolder != null) {
                holderRef = new SoftReference<>(viewHolder);
            } else {
                holderRef = null;
            }
        }

        @Override
        public boolean onScrollDirection(int type) {

            if (itemTouchHelper != null && holderRef != null && holderRef.get() != null) {
                itemTouchHelper.startSwipe(holderRef.get());
            }
            return true;
        }
    }

}
