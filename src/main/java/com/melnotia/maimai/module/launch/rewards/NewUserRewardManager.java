/*
 * Loads the new-user reward offer, either from the copy cached in AppState or from the network,
 * whenever an FCM-token-reported event arrives, and broadcasts the outcome as a
 * NewUserRewardEvent. A single shared instance holds the current item. init binds it to the event
 * bus; destroy cancels its timer, clears the item and unbinds it. showFloating attaches either the
 * big home view or the small voice-room view to a layout after 200 ms, then counts down to the
 * offer's endTime in that view. hideFloating hides the view. Both views share one timer, so
 * starting either countdown stops the other.
 */
package com.melnotia.maimai.module.launch.rewards;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.event.BaseEventSubscriber;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.FcmTokenReportedEvent;
import com.melnotia.maimai.events.NewUserRewardEvent;
import com.melnotia.maimai.floatingview.FloatingMagnetListener;
import com.melnotia.maimai.floatingview.FloatingMagnetView;
import com.melnotia.maimai.floatingview.userrewards.UserRewardHomeManager;
import com.melnotia.maimai.floatingview.userrewards.UserRewardVoiceManager;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.NewUserRewordItem;
import com.melnotia.maimai.utils.DateTimeUtils;

import org.greenrobot.eventbus.Subscribe;

public class NewUserRewardManager extends BaseEventSubscriber {

    /**
     * Replaced only by an item with a non-empty percentList. Its endTime is in epoch seconds,
     * since it is compared with currentTimeMillis() / 1000.
     */
    NewUserRewordItem rewardItem;

    static NewUserRewardManager INSTANCE = new NewUserRewardManager();

    public static NewUserRewardManager getInstance() {
        return INSTANCE;
    }

    boolean attached = false;

    /**
     * The one running countdown. cancelCountdown stops it and sets it back to null.
     */
    CountDownTimer countDownTimer = null;

    @Override
    public void init(Context context) {
        bind();
        attached = false;
    }

    @Override
    public void destroy() {
        // The timer is cancelled before the item is cleared, so no further ticks or finish
        // callbacks touch the views.
        cancelCountdown();
        rewardItem = null;
        unbind();
    }

    /**
     * Runs on each FcmTokenReportedEvent. A cached item with a non-empty percentList is reused without a
     * network call and posted with tick false. Any exception in this handler is swallowed, so no
     * event is posted then.
     */
    @Subscribe
    public void onNewUserRewardEvent(FcmTokenReportedEvent event) {
        Logger.debug("==onNewUserRewardEvent==");
        try {
            NewUserRewordItem localNewUserRewordItem = AppState.newUserRewardItem.get();
            if (localNewUserRewordItem != null && localNewUserRewordItem.percentList.size() > 0) {
                Logger.debug("本地加载 newUserRewordItem " + AppState.newUserRewardItem.get());
                // A cached item is posted with tick false; a freshly fetched one is posted with
                // tick true.
                updateReward(AppState.newUserRewardItem.get(), false);
            } else {
                MaiMaiAgent.getActivityInfo().subscribe(new HttpResponseObserver() {
                    @Override
                    public void onSuccess(Object result) {
                        handleResponse((HttpResponse<NewUserRewordItem>) result);
                    }

                    public void handleResponse(HttpResponse<NewUserRewordItem> response) {
                        // Only a response with a non-empty percentList counts. It is cached in
                        // AppState for the next event and posted with tick true.
                        if (response.data != null && response.data.percentList != null && response.data.percentList.size() > 0) {
                            AppState.newUserRewardItem.set(response.data);
                            updateReward(response.data, true);
                            Logger.debug("网络加载 newUserRewordItem " + response.data);
                        } else {
                            // A null event is still posted so listeners learn there is no reward.
                            // updateReward keeps any earlier item, because it ignores null.
                            updateReward((NewUserRewordItem) null, false);
                        }
                    }

                    @Override
                    public void onFailure(BaseException e) {
                        super.onFailure(e);
                        Logger.debug("网络加载onFailure newUserRewordItem ", e);
                        updateReward((NewUserRewordItem) null, false);
                    }
                });
            }
        } catch (Throwable t) {
        }

    }

    public boolean isRewardActive() {
        if (rewardItem == null) {
            return false;
        }
        // Uses integer seconds. For example, with endTime 1000, a clock reading of 999,500 ms
        // gives 999, so 1 > 0 and the offer is active. At 1,000,000 ms the difference is 0, so it
        // is not.
        return rewardItem.endTime - System.currentTimeMillis() / 1000 > 0;
    }

    public boolean isRewardClaimed() {
        // A status above 1 counts as claimed.
        return rewardItem.status > 1;
    }

    private void updateReward(NewUserRewordItem rewardItem, boolean tick) {
        // The field changes only for a valid item, but the event always carries the argument, even
        // when it is null.
        if (rewardItem != null && rewardItem.percentList != null && rewardItem.percentList.size() > 0) {
            this.rewardItem = rewardItem;
        }
        EventBusHelper.postMessage(new NewUserRewardEvent(rewardItem, tick));
    }

    /**
     * Changes the held item in place and writes it back to AppState, so the next cached load sees
     * the new status and index. Nothing happens when no item is held.
     */
    public void updateStatus(int state, int index) {
        if (rewardItem != null) {
            rewardItem.status = state;
            rewardItem.index = index;
            AppState.newUserRewardItem.set(rewardItem);
        }
    }

    View smallView;
    View bigView;

    /**
     * Does nothing once the offer has expired. Either kind of view cancels the shared countdown.
     */
    public void hideFloating(final FrameLayout layout, boolean isBig) {
        if (!isRewardActive()) {
            return;
        }
        try {
            if (isBig) {
                if (bigView != null) {
                    bigView.setVisibility(View.INVISIBLE);
                }
            } else {
                if (smallView != null) {
                    smallView.setVisibility(View.INVISIBLE);
                }
            }
            cancelCountdown();
        } catch (Throwable t) {
        }
    }

    public void showFloating(final FrameLayout layout, final boolean isBig) {
        if (!isRewardActive()) {
            return;
        }
        try {
            // The 200 ms delay runs the work later on the layout's message queue. Any exception
            // there is swallowed, and the view is simply not shown.
            layout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isBig) {
                            bigView = UserRewardHomeManager.getInstance().getMagnetView();
                            // The magnet view is created and attached only if the manager has none
                            // yet. attachTo is then called again to get the object on which the
                            // click listener is set, and that listener opens NewRewardDialog with
                            // the layout's context cast to BaseActivity.
                            if (bigView == null) {
                                UserRewardHomeManager.getInstance().show();
                                UserRewardHomeManager.getInstance().attachTo(layout);
                                bigView = UserRewardHomeManager.getInstance().getMagnetView();
                            }
                            bigView.setVisibility(View.VISIBLE);
                            UserRewardHomeManager.getInstance().attachTo(layout).setListener(new FloatingMagnetListener() {
                                @Override
                                public void onClick(FloatingMagnetView magnetView) {
                                    NewRewardDialog.show((BaseActivity) layout.getContext(), false);
                                }

                                @Override
                                public void onRemove(FloatingMagnetView magnetView) {
                                }
                            });
                            scheduleCountdown(layout, bigView, isBig);
                        } else {
                            smallView = UserRewardVoiceManager.getInstance().getMagnetView();
                            if (smallView == null) {
                                UserRewardVoiceManager.getInstance().show();
                                smallView = UserRewardVoiceManager.getInstance().getMagnetView();
                            }
                            // The small view is attached to the layout before it is made visible;
                            // its listener is then set the same way as for the big view.
                            UserRewardVoiceManager.getInstance().attachTo(layout);
                            smallView.setVisibility(View.VISIBLE);
                            UserRewardVoiceManager.getInstance().attachTo(layout).setListener(new FloatingMagnetListener() {
                                @Override
                                public void onClick(FloatingMagnetView magnetView) {
                                    NewRewardDialog.show((BaseActivity) layout.getContext(), false);
                                }

                                @Override
                                public void onRemove(FloatingMagnetView magnetView) {
                                }
                            });
                            scheduleCountdown(layout, smallView, isBig);
                        }


                    } catch (Throwable t) {
                    }
                }
            }, 200);
        } catch (Throwable t) {
        }
    }

    private void scheduleCountdown(final FrameLayout fragment, View view, final boolean isBig) {
        if (this.rewardItem == null) {
            return;
        }
        // 剩余秒数
        final long remaining = this.rewardItem.endTime - (System.currentTimeMillis() / 1000);
        if (remaining <= 0) {
            return;
        }
        // Both the big and the small layouts are searched for the same R.id.small_time text view.
        final TextView timeView = (TextView) view.findViewById(R.id.small_time);
        fragment.postDelayed(new Runnable() {
            @Override
            public void run() {
                startCountdown(fragment, timeView, remaining, isBig);
            }
        }, 100);
    }

    private void startCountdown(final FrameLayout fragment, final TextView timeView, final long remaining, final boolean isBig) {
        // Cancelling first keeps only one timer alive. For example, 3600 seconds remaining gives a
        // 3,600,000 ms timer that ticks every 1000 ms.
        cancelCountdown();
        countDownTimer = new CountDownTimer(remaining * 1000, 1000) {
            @Override
            public void onTick(long l) {
                // The remaining milliseconds are formatted with HH:mm:ss in the UTC zone, so the
                // duration reads as a clock value, for example 3,599,000 ms shows as 00:59:59.
                String remainingTime = DateTimeUtils.formatMillisInZone(l, "HH:mm:ss", DateTimeUtils.UTC_ZONE);
                if (timeView != null) {
                    timeView.setText(remainingTime);
                }
            }

            @Override
            public void onFinish() {
                // The view is chosen from isBig when the timer finishes, so it is whichever view
                // field is current at that moment.
                View view = isBig ? bigView : smallView;
                if (view != null) {
                    view.setVisibility(View.INVISIBLE);
                }
                cancelCountdown();
            }
        };
        countDownTimer.start();
    }

    private void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

}
