package com.melnotia.maimai.module.chatroom.viewcomponents;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.dallevex.keke.R;
import com.melnotia.maimai.browser.QuranComponentUtils;
import com.melnotia.maimai.browser.SingComponentUtils;
import com.melnotia.maimai.common.app.AppContext;
import com.melnotia.maimai.module.chatroom.VoiceChatView;

/**
 * The sing room's stage: the sing (KTV) or Quran component draws into its container.
 */
public class SingView extends VoiceChatView {

    private FrameLayout container;

    public SingView(Context context) {
        super(context);
    }

    public SingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.voicechat_sing;
    }

    @Override
    public void init() {
        container = findViewById(R.id.sing_container);
    }

    public void initSing() {
        Activity activity = AppContext.getActivity(getContext());
        if (activity instanceof FragmentActivity) {
            SingComponentUtils.Companion.initSing((FragmentActivity) activity, container);
            QuranComponentUtils.Companion.initQuran((FragmentActivity) activity, container);
        }
    }
}
