/*
 * Keeps a strip in step with EventBus events, all routed through showGift. A GiftBase event shows
 * that event's gift, a GiftTabHolder event hides the strip, and the strip also starts hidden.
 * showGift does nothing until onViewCreated has found the views.
 */
package com.melnotia.maimai.module.gifs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseFragment;
import com.melnotia.maimai.module.gifs.base.GiftBase;
import com.melnotia.maimai.module.gifs.base.GiftTabHolder;
import com.melnotia.maimai.net.model.Gift;
import com.melnotia.maimai.ui.glide.GlideUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The strip above the gift panel that shows the chosen gift's own tab: its background picture
 * and text. It is hidden for a gift without them and whenever the panel switches tabs.
 */
public class GiftTabInfoFragment extends BaseFragment {

    private View infoLayout;
    private ImageView bgView;
    private TextView textView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gift_tab_info;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        infoLayout = view.findViewById(R.id.layout_gift_tab_info);
        bgView = view.findViewById(R.id.iv_gift_tab_bg);
        textView = view.findViewById(R.id.tv_gift_tab_text);
        // Starts hidden until a gift is chosen.
        showGift(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGiftSelected(GiftBase event) {
        // A null event and an event carrying no gift both hide the strip.
        showGift(event == null ? null : event.gift);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabChanged(GiftTabHolder event) {
        showGift(null);
    }

    private void showGift(Gift gift) {
        // Events can arrive before onViewCreated; with no views there is nothing to update.
        if (infoLayout == null) return;
        // The strip shows when at least one of the picture and the text is set; e.g. text only
        // shows a strip with no picture.
        if (gift == null || (TextUtils.isEmpty(gift.getTabBgImg()) && TextUtils.isEmpty(gift.getTabText()))) {
            infoLayout.setVisibility(View.GONE);
            return;
        }
        infoLayout.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(gift.getTabBgImg())) {
            // Clears the previous gift's picture, since the same view is reused.
            bgView.setImageDrawable(null);
        } else {
            GlideUtils.loadImage(getContext(), bgView, gift.getTabBgImg());
        }
        textView.setText(gift.getTabText());
    }
}
