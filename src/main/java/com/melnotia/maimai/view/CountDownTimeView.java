/*
 * Shows a game's remaining time and counts it down one second per tick event received over the
 * event bus. setGameInfo supplies the GameInfo, which is shared mutable state, and subscribes the
 * view. Each tick raises localPassTime and redraws. When playingSeconds plus localPassTime reaches
 * gameTotalSeconds, the view posts a finished event. Detaching from the window unsubscribes it.
 */
package com.melnotia.maimai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.net.model.pk.GameInfo;
import com.melnotia.maimai.pk.R;
import com.melnotia.maimai.utils.DateTimeUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CountDownTimeView extends LinearLayout  {
    public CountDownTimeView(Context context) {
        super(context);
    }

    public CountDownTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private TextView leaveTimeView;
    /**
     * Holds a reference to the caller's object, not a copy, so the localPassTime increments made
     * by the tick handler show up in the caller's GameInfo too.
     */
    private GameInfo gameInfo;


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The label exists only once the layout is inflated, and refreshText does nothing while it
        // is still null.
        leaveTimeView = findViewById(R.id.leave_time);
    }

    public void setGameInfo(GameInfo gameInfo) {
        // The view subscribes here rather than in a constructor, so onCountDownEvent only gets
        // ticks once a GameInfo has been set.
        EventBusHelper.registerMessageReceiver(this);
        if (gameInfo == null) {
            this.gameInfo = null;
            refreshText();
            return;
        }
        this.gameInfo = gameInfo;
        refreshText();
    }

    private void refreshText() {
        if (leaveTimeView != null && gameInfo != null) {
            // Example: total 600, playing 120 and localPassTime 5 give 475 seconds, which is
            // 475000 ms and shows as "07:55".
            int leaveSeconds = gameInfo.gameTotalSeconds - gameInfo
                    .playingSeconds - gameInfo.localPassTime;
            if (leaveSeconds <= 0) {
                leaveTimeView.setText("00:00");
                return;
            }
            long millis = leaveSeconds * 1000L;
            // At 3600 seconds or more the hours field is added, so 3725 seconds shows as
            // "01:02:05". Formatting in UTC stops the time-zone offset from shifting the duration.
            if (leaveSeconds >= 3600) {
                leaveTimeView.setText(DateTimeUtils.formatMillisInZone(millis, "HH:mm:ss", DateTimeUtils
                        .UTC_ZONE));
            } else {
                leaveTimeView.setText(DateTimeUtils.formatMillisInZone(millis, "mm:ss", DateTimeUtils.UTC_ZONE));
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusHelper.unregisterMessageReceiver(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCountDownEvent(CountDownTickEvent tickEvent){
        if (gameInfo != null) {
            // Once the total is reached, later ticks change nothing, so the count never passes the
            // total.
            if (gameInfo.localPassTime + gameInfo
                    .playingSeconds < gameInfo.gameTotalSeconds) {
                gameInfo.localPassTime++;
                refreshText();

                // This is true only on the tick that first reaches the total, so each GameInfo
                // posts the finished event once.
                if (gameInfo.localPassTime + gameInfo.playingSeconds >= gameInfo.gameTotalSeconds) {
                    //游戏时间结束了
                    EventBusHelper.postMessage(new CountDownFinishedEvent(gameInfo));
                }
            }
        }
    }

    /**
     * Carries no data, and each event received advances the count by one.
     */
    public static  class CountDownTickEvent {}

    public static  class CountDownFinishedEvent {
        public CountDownFinishedEvent(GameInfo gameInfo) {
            this.gameInfo = gameInfo;
        }

        public GameInfo gameInfo;
    }
}
