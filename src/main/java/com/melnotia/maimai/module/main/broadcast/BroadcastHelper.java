/*
 * Feeds a BroadcastDisplay from two sources: a list request repeated every 20 seconds, and
 * BroadcastNotify events from the event bus. Both sources end in showBroadcast, which skips items
 * equal to the one on screen or with no show time. It hands every other item to the display and
 * schedules a MSG_WELCOME message. That message swaps in a local welcome item and hides the
 * display, so the welcome item becomes current and a repeat of the earlier item can show again.
 * Polling and event listening run between start and stop, and every message is handled on the main
 * looper.
 */
package com.melnotia.maimai.module.main.broadcast;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.common.app.AppContext;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.http.broadcat.BroadcastItem;
import com.melnotia.maimai.net.model.jce.BroadcastNotify;

import io.reactivex.disposables.Disposable;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BroadcastHelper implements Handler.Callback{
    /**
     * The list request in flight. fetchBroadcast and cancelRequest dispose it, so an older request
     * is dropped before its reply can show an item.
     */
    Disposable disposable;

    BroadcastDisplay listener;
    /**
     * Last item handed to the display, compared with equals to skip repeats. Clearing it lets the
     * next item through as new.
     */
    BroadcastItem currentItem;

    /**
     * Bound to the main looper with this class as callback. It carries the MSG_FETCH polling chain
     * and at most one pending MSG_WELCOME hide.
     */
    Handler handler = new Handler(Looper.getMainLooper(), this);
    static final int MSG_FETCH = 1;
    static final int MSG_WELCOME = 2;

    static String TAG = "BroadcastHelper";

    public BroadcastHelper(){
    }

    public void setDisplay(BroadcastDisplay listener) {
        this.listener = listener;
    }

    /**
     * Fetches at once. Removing any queued MSG_FETCH first keeps a second start call from running
     * two polling chains side by side.
     */
    public void start(){
        handler.removeMessages(MSG_FETCH);
        Message msg = Message.obtain();
        msg.what = MSG_FETCH;
        handler.sendMessage(msg);

        // 开始监听通知
        EventBusHelper.registerMessageReceiver(this);
    }

    /**
     * Also clears the display, so setDisplay must be called again before start can show anything.
     */
    public void stop(){
       // Removing the pending MSG_FETCH ends polling. The welcome message scheduleHide posts finds
       // listener null and does nothing.
       handler.removeMessages(MSG_FETCH);
       scheduleHide(0);
       currentItem = null;
       listener = null;
       cancelRequest();

        // 停止监听通知
       EventBusHelper.unregisterMessageReceiver(this);
    }

    /**
     * Also clears currentItem, so after a cancel the same item counts as new and can be shown
     * again.
     */
    public void cancelRequest() {
        if(disposable != null && !disposable.isDisposed()){
            disposable.dispose();
        }
        currentItem = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveBroadcast(BroadcastNotify broadcastNotify){
        // 已关闭横幅时不处理
        if (AppState.commonConfig.get() != null && AppState.commonConfig.get().closeBroadcast) {
            return;
        }

        // A null notify still yields an empty item, which showBroadcast drops unless its show
        // duration is positive.
        BroadcastItem broadcastItem = new BroadcastItem();
        if(broadcastNotify != null){
            broadcastItem.setBroadcastId(broadcastNotify.broadcastId);
            broadcastItem.setSystemBroadcastId(broadcastNotify.systemBroadcastId);
            broadcastItem.setBroadcastType(broadcastNotify.broadcastType);
            broadcastItem.setFontContent(broadcastNotify.fontContent);
            broadcastItem.setEndTime(broadcastNotify.endTime);
            broadcastItem.setHeadPortrait(broadcastNotify.headPortrait);
            broadcastItem.setJumpType(broadcastNotify.jumpType);
            broadcastItem.setJumpUid(broadcastNotify.jumpUid);
            broadcastItem.setJumpUrl(broadcastNotify.jumpUrl);
            broadcastItem.setContent(broadcastNotify.content);
            broadcastItem.setShowDuration(broadcastNotify.showDuration);
            broadcastItem.setRoomId(broadcastNotify.roomId);
            broadcastItem.setUserBroadcastType(broadcastNotify.userBroadcastType);
        }
        showBroadcast(broadcastItem);

        Logger.tag(TAG).debug("onReceiveBroadcast broadcastNotify broadcastItem=%s",currentItem);
    }

    /**
     * Requests broadcastList(0, 1) and shows the first item of a successful, non-empty reply. A
     * reply that is not ok, or has no data, leaves the banner as it is.
     */
    private void fetchBroadcast(){
        if(disposable != null && !disposable.isDisposed()){
            disposable.dispose();
        }
        disposable = MaiMaiAgent.broadcastList(0, 1)
                .subscribeWith(new HttpResponseObserver() {
                    @Override
                    public void onSuccess(Object o) {
                        handleResponse((HttpResponse) o);
                    }

                    @Override
                    public void onFailure(BaseException e) {
                        Logger.tag(TAG).debug("onError fetch broadcastView data ");
                    }

                    public void handleResponse(HttpResponse<List<BroadcastItem>> response){
                        Logger.tag(TAG).debug("broadcastView data= %s", response);
                        if(response.isOk()){
                            if(response.data != null && response.data.size() > 0){
                                BroadcastItem broadcastItem = response.data.get(0);
                                showBroadcast(broadcastItem);

                                Logger.tag(TAG).debug("setBroadcastItem");
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        Logger.tag(TAG).debug("onComplete fetch broadcastView data ");

                    }
                });

    }

    /**
     * showDuration is in seconds. For example, 8 schedules the hide message 8000 ms later and
     * replaces any hide still pending for the previous item.
     */
    private void showBroadcast(BroadcastItem broadcastItem) {
        if(listener != null
                && !(broadcastItem.equals(currentItem))
                && broadcastItem.getShowDuration() > 0) {
           if(handler != null){
               handler.removeMessages(MSG_WELCOME);
           }
           listener.setBroadcastItem(broadcastItem);
           this.currentItem = broadcastItem;
           scheduleHide(broadcastItem.getShowDuration() * 1000);
        }
    }

    /**
     * Replaces a pending hide with one after delay ms. The 20-second poll goes on.
     */
    private void scheduleHide(long delay){
        if(handler == null) {
            return;
        }
        handler.removeMessages(MSG_WELCOME);
        Message msg = Message.obtain();
        msg.what = MSG_WELCOME;
        handler.sendMessageDelayed(msg, delay);
    }

    /**
     * Loads a local item with fixed ids -1000 and -2000 and the welcome text into the display,
     * then hides it at once. Recording it as currentItem lets the earlier server item show again
     * on a later poll.
     */
    private void showWelcome(){
        BroadcastItem broadcastItem = new BroadcastItem();
        broadcastItem.setBroadcastId(-1000);
        broadcastItem.setSystemBroadcastId(-2000);
        broadcastItem.setBroadcastType(BroadcastDisplay.BROADCAST_TYPE_1);
        broadcastItem.setContent(AppContext.getInstance().getString(R.string.welcome_to_kito));
        broadcastItem.setFontContent(AppContext.getInstance().getString(R.string.welcome_to_kito));
        if(listener != null && !broadcastItem.equals(currentItem)) {
            listener.setBroadcastItem(broadcastItem);
            listener.hide();
            this.currentItem = broadcastItem;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case MSG_FETCH:
                fetchBroadcast();

                // 20秒后执行下一次的轮询
                msg = Message.obtain();
                msg.what = MSG_FETCH;
                // The next poll is posted right after the request starts, so it comes 20 seconds
                // later whether the request succeeds, fails or never answers.
                handler.sendMessageDelayed(msg, 20000);
                break;
            case MSG_WELCOME:
                showWelcome();
                break;
        }
        return false;
    }

    /**
     * True only when both broadcastType and userBroadcastType equal 2; null gives false.
     */
    public static boolean isUserBroadcast(BroadcastItem item) {
        if (item == null) {
            return false;
        }
        return (item.getBroadcastType() == BroadcastDisplay.BROADCAST_TYPE_2
                && item.getUserBroadcastType() == BroadcastDisplay.BROADCAST_TYPE_2);
    }

    /**
     * Current Unix time in seconds minus the item's startTime. For example, a clock at 5060 s and
     * a startTime of 5000 give 60. Null gives 0.
     */
    public static int getElapsedSeconds(BroadcastItem item) {
        if (item == null) {
            return 0;
        }
        int startTime = item.getStartTime();
        return (int)(System.currentTimeMillis()/1000) - startTime;
    }
}
