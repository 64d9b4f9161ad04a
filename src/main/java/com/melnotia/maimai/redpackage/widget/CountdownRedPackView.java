/*
 * Renders one LuckyGoldPack's countdown as text, re-reading the pack on each UpdateRedPackageEvent
 * it receives from the event bus while attached to a window. The view never changes leaveSecond
 * itself, so the shown time moves only as the held pack object is updated.
 */
package com.melnotia.maimai.redpackage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.redpackage.bean.LuckyGoldPack;
import com.melnotia.maimai.redpackage.event.UpdateRedPackageEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the time left before a red package can be opened ("mm:ss"), redrawn on every
 * countdown tick; hidden once the package can be opened.
 */
public class CountdownRedPackView extends AppCompatTextView {

    private LuckyGoldPack pack;

    public CountdownRedPackView(Context context) {
        super(context);
    }

    public CountdownRedPackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LuckyGoldPack pack) {
        this.pack = pack;
        update();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribed only while attached, so a detached view receives no ticks.
        EventBusHelper.registerMessageReceiver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBusHelper.unregisterMessageReceiver(this);
        super.onDetachedFromWindow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateEvent(UpdateRedPackageEvent event) {
        update();
    }

    private void update() {
        // Hidden when there is no pack, when status is anything other than 1, or when no time is
        // left.
        if (pack == null || pack.status != 1 || pack.leaveSecond <= 0) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        int seconds = pack.leaveSecond;
        // For example, 125 seconds shows "02:05". Minutes are not capped, so 3600 shows "60:00";
        // Locale.US keeps the digits ASCII.
        setText(String.format(java.util.Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
    }
}
