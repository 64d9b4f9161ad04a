package com.melnotia.maimai.module.chatroom.viewcomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dallevex.keke.R;
import com.melnotia.maimai.module.chatroom.VoiceChatView;

/**
 * Layer over the seats that confirms a sent gift for a moment.
 */
public class OverlapView extends VoiceChatView {

    private static final long GIFT_SENT_SHOW_MS = 2000;

    private View giftSentView;
    private final Runnable hideGiftSent = new Runnable() {
        @Override
        public void run() {
            giftSentView.setVisibility(GONE);
        }
    };

    public OverlapView(Context context) {
        super(context);
    }

    public OverlapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.voicechat_overlap;
    }

    @Override
    public void init() {
        giftSentView = findViewById(R.id.overlap_gift_sent);
    }

    public void onSendGiftSuccess() {
        removeCallbacks(hideGiftSent);
        giftSentView.setVisibility(VISIBLE);
        postDelayed(hideGiftSent, GIFT_SENT_SHOW_MS);
    }

    /**
     * The sing stage was shown or hidden: a confirmation still showing is cleared with the old
     * layout.
     */
    public void setSingMode(boolean singMode) {
        hideGiftSent.run();
    }

    /**
     * The video stage was shown or hidden; handled like setSingMode.
     */
    public void setVideoMode(boolean videoMode) {
        hideGiftSent.run();
    }
}
