package com.melnotia.maimai.module.chatroom.kitotask;

import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.analytics.FirstTimeTracker;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.PrizeAcceptEvent;
import com.melnotia.maimai.events.PrizeListRefreshEvent;
import com.melnotia.maimai.events.RoomOnlineEvent;
import com.melnotia.maimai.module.chatroom.fragment.KitoTaskListFragment;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.room.KitoOnlineItem;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.ui.widget.TextView851;
import com.melnotia.maimai.utils.DateTimeUtils;
import com.melnotia.maimai.utils.ViewAnimationUtils;

import org.greenrobot.eventbus.Subscribe;

/**
 * Room countdown reward widget: loads the prize status, counts down until the reward can be
 * claimed and broadcasts progress as RoomOnlineEvent. onStart/onStop register events and stop the
 * timer; onDestroy drops the activity and pending callbacks.
 */
public class KitoTaskPanel   {

    ViewGroup container;
    ImageView iconView;
    TextView numView,statusView;
    String remainingTime ;
    KitoOnlineItem onlineItem;
    KitoTaskListFragment taskListFragment;
    BaseActivity activity;
    Handler handler;
    CountDownTimer countDownTimer;


    /**
     * Any running timer is cancelled first so two timers never write to the same view. Example: 90
     * seconds gives a 90000 ms timer ticking every 1000 ms.
     */
    private void startCountDown(int totalSeconds) {
        cancelCountDown();
        countDownTimer = new CountDownTimer(1000*totalSeconds,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (statusView != null) {
                    // Formatted in UTC so the millisecond count reads as a plain duration, e.g.
                    // 125000 ms shows 02:05 whatever the device time zone.
                    remainingTime = DateTimeUtils.formatMillisInZone(millisUntilFinished, "mm:ss", DateTimeUtils.UTC_ZONE);
                    statusView.setText(remainingTime + "");
                    EventBusHelper.postMessage(new RoomOnlineEvent(remainingTime,onlineItem));
                }
            }

            @Override
            public void onFinish() {
                if (statusView != null) {
                    statusView.setText(R.string.tasks_get);
                    // Tag 1 marks the claimable state, the same value onLoaded sets.
                    statusView.setTag(1);
                    onlineItem.status = 1;
                    showWithBounce(container);
                    EventBusHelper.postMessage(new RoomOnlineEvent("",onlineItem));
                }
            }
        };
        countDownTimer.start();

    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Subscribe
    public void onEvent(PrizeAcceptEvent event) {
        acceptPrize();
    }
    @Subscribe
    public void onEvent(PrizeListRefreshEvent event) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPrizeList();
            }
        },200);

    }

    public KitoTaskPanel(final BaseActivity activity, ViewGroup container) {
        this.container = container;
        // Hidden until a load reports a claimable reward or a running countdown.
        container.setVisibility(View.GONE);
        this.activity = activity;
        handler = new Handler();
        iconView = container.findViewById(R.id.kito_task_img);
        numView = container.findViewById(R.id.kito_task_num);
        statusView = container.findViewById(R.id.kito_task_status);

        numView.setTypeface(TextView851.loadTypeface(activity));

        statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is 0 or 1 only after a load, so until then taps on the status text are
                // ignored; both values open the list.
                if (statusView.getTag() instanceof  Integer) {
                    if (onlineItem != null) {
                        if (taskListFragment != null) {
                            taskListFragment.dismissAllowingStateLoss();
                        }
                        // Any open list is dismissed first so only one shows. It receives the last
                        // formatted remaining time.
                        taskListFragment = KitoTaskListFragment.Companion.newInstance(onlineItem, remainingTime);
                        taskListFragment.showAllowingStateLoss(activity.getSupportFragmentManager(), "KitoTaskListFragment");
                        FirstTimeTracker.trackFirstEvent("Click_Room_Countdown");
                    }
                }
            }
        });
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onlineItem != null) {
                    if (taskListFragment !=null) {
                        taskListFragment.dismissAllowingStateLoss();
                    }
                   taskListFragment = KitoTaskListFragment.Companion.newInstance(onlineItem, remainingTime);
                   taskListFragment.showAllowingStateLoss(activity.getSupportFragmentManager(), "KitoTaskListFragment");
               }
            }
        });

    }

 private void acceptPrize() {
     MaiMaiAgent.prizeaccept().subscribe(new HttpResponseObserver() {
         @Override
         public void onSuccess(Object t) {
             onAccepted((HttpResponse) t);
         }

         @Override
         public void onFailure(BaseException e) {
             e.printStackTrace();
         }
     });
 }
/**
 * The payload is only logged; the list is reloaded to pick up the new status.
 */
private void onAccepted(HttpResponse<KitoOnlineItem> response) {
    Logger.debug("prizeaccept KitoOnlineItem={&%s}", response);

    com.blankj.utilcode.util.ToastUtils.showShort(R.string.succeed);
    loadPrizeList();

}
public void onStart() {
    EventBusHelper.registerMessageReceiver(this);
    // The first load waits 1.5 s and is skipped if onDestroy has already cleared activity.
    handler.postDelayed(new Runnable() {
        @Override
        public void run() {
            if (activity != null) {
                loadPrizeList();
            }
        }
    },1500);

}


    private void showWithBounce(View view) {
        view.setVisibility(View.VISIBLE);
        // Cancels any running animation before the rotation starts.
        if (view.getAnimation() != null) {
            view.getAnimation().cancel();
        }
        ViewAnimationUtils.rotateView(view,10,15);
    }

    private void loadPrizeList() {

        MaiMaiAgent.prizelist().subscribe(new HttpResponseObserver() {
            @Override
            public void onSuccess(Object t) {
                onLoaded( (HttpResponse) t);

            }

            @Override
            public void onFailure(BaseException e) {
                e.printStackTrace();

            }
        });

    }
   private void onLoaded(HttpResponse<KitoOnlineItem> response) {
        // Drops responses that arrive after onDestroy.
        if( activity == null) return;
   Logger.debug("prizelist KitoOnlineItem={&%s}", response);
        if(response !=null && response.data != null){

            // Status 1 means claimable now. Otherwise a positive countDownSeconds starts the
            // timer, and any other value hides the panel and leaves onlineItem as it was.
            if (response.data.status == 1) {
                   cancelCountDown();
                   this.onlineItem = response.data;
                   container.setVisibility(View.VISIBLE);
                   statusView.setText(R.string.tasks_get);
                   statusView.setTag(1);
                   numView.setText("x"+response.data.reward.num);
                   GlideUtils.loadImage(activity,iconView,response.data.lightIcon,R.drawable.kitokling);
            } else {
                if (response.data.countDownSeconds > 0) {
                     this.onlineItem = response.data;
                    container.setVisibility(View.VISIBLE);
                    startCountDown(response.data.countDownSeconds);
                    statusView.setTag(0);
                    numView.setText("x"+response.data.reward.num);
                    GlideUtils.loadImage(activity,iconView,response.data.greyIcon,R.drawable.kitokling);
                } else {
                    cancelCountDown();
                    container.setVisibility(View.GONE);
                }
            }
            // Listeners get an empty time string on every load that returns data, even when the
            // panel is hidden.
            EventBusHelper.postMessage(new RoomOnlineEvent("",onlineItem));
        } else{
            container.setVisibility(View.GONE);
            // Without data, listeners still get a non-null item, with requiredSeconds set to
            // Integer.MAX_VALUE.
            this.onlineItem = new KitoOnlineItem();
            this.onlineItem.requiredSeconds = Integer.MAX_VALUE;

            EventBusHelper.postMessage(new RoomOnlineEvent("",onlineItem));

        }
    }
    /**
     * Stops the timer but leaves handler callbacks queued; onDestroy removes those.
     */
    public void onStop() {
        EventBusHelper.unregisterMessageReceiver(this);
        cancelCountDown();
    }


    /**
     * With activity cleared, late network responses and the delayed first load return early.
     */
    public void onDestroy() {
        this.activity = null;
        handler.removeCallbacksAndMessages(null);
        cancelCountDown();
    }

}
