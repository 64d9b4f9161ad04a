/*
 * Feeds a DanmuLayout from two sources: broadcast notifications delivered on the main thread
 * through EventBus, each pushed as a single item, and a fetch run on a private HandlerThread that
 * requests a list every 20 seconds while polling is on. Fetch results are reversed and handed over
 * as a whole list. The object lock guards the destroyed flag, the current request and the polling
 * check, and destroy() stops both sources and clears the layout.
 */
package com.melnotia.maimai.widget.danmu;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.melnotia.log.Logger;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.http.broadcat.BroadcastItem;
import com.melnotia.maimai.net.model.jce.BroadcastNotify;

import io.reactivex.disposables.Disposable;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DanmuManager {

    private static final int MSG_POLL = 1;
    private static final String TAG = "DanmuManager";

    private DanmuLayout danmuLayout;

    private Disposable disposable;
    private PollHandler pollHandler;
    private HandlerThread handlerThread;
    /**
     * Starts true, yet no poll is posted until resumePolling(), so constructing the manager alone
     * never fetches.
     */
    private boolean polling = true;
    private boolean destroyed;

    public DanmuManager(Context context, DanmuLayout view) {
        danmuLayout = view;
        EventBusHelper.registerMessageReceiver(this);
        handlerThread = new HandlerThread("DanmuManager");
        handlerThread.start();
        // The poll handler runs on the background thread, so fetchBroadcasts starts each request
        // from there.
        pollHandler = new PollHandler(handlerThread.getLooper());
    }

    /**
     * Copies each notification field one to one into a BroadcastItem; a null notification is
     * dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveBroadcast(BroadcastNotify notify) {
        if (notify == null) {
            return;
        }

        BroadcastItem item = new BroadcastItem();
        item.setBroadcastId(notify.broadcastId);
        item.setSystemBroadcastId(notify.systemBroadcastId);
        item.setBroadcastType(notify.broadcastType);
        item.setFontContent(notify.fontContent);
        item.setEndTime(notify.endTime);
        item.setHeadPortrait(notify.headPortrait);
        item.setJumpType(notify.jumpType);
        item.setJumpUid(notify.jumpUid);
        item.setJumpUrl(notify.jumpUrl);
        item.setContent(notify.content);
        item.setShowDuration(notify.showDuration);
        item.setRoomId(notify.roomId);
        item.setUserBroadcastType(notify.userBroadcastType);

        if (danmuLayout != null) {
            danmuLayout.setFirstData(item);
        }
    }


    private class PollHandler extends Handler {

        public PollHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_POLL) {
                fetchBroadcasts();
                // The next poll is scheduled 20 seconds after this fetch started, not after it
                // completes, and only while pausePolling has not run.
                synchronized (DanmuManager.this) {
                    if (polling) {
                        sendEmptyMessageDelayed(MSG_POLL, 20000);
                    }
                }
            }
        }
    }

    private class FetchCallback extends HttpResponseObserver<HttpResponse<List<BroadcastItem>>> {
        @Override
        public void onSuccess(HttpResponse<List<BroadcastItem>> data) {

            Logger.tag(TAG).debug("broadcastView data= %s", data);
            if (data.data != null && data.data.size() > 0) {
                // The received list is reversed in place, so the layout gets items in the opposite
                // order from the response; a null or empty list leaves the layout's buffer
                // untouched.
                Collections.reverse(data.data);
                if (danmuLayout != null) {
                    danmuLayout.setNewInstance(data.data);
                }
            }
        }

        @Override
        public void onFailure(BaseException ex) {
            ex.printStackTrace();
            Logger.tag(TAG).debug("onError fetch broadcastView data ");
        }
    }

    private synchronized void fetchBroadcasts() {
        if (destroyed) {
            return;
        }
        // Only one request is kept: one still running is disposed before the next starts.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = MaiMaiAgent.broadcastList(0L, 6).subscribeWith(new FetchCallback());
    }

    public void resumePolling() {
        polling = true;
        if (pollHandler != null) {
            // Removing first leaves a single poll chain after repeated calls, and the first fetch
            // runs right away on the background thread.
            pollHandler.removeMessages(MSG_POLL);
            pollHandler.sendEmptyMessage(MSG_POLL);
        }
    }

    public synchronized void pausePolling() {
        polling = false;
        if (pollHandler != null) {
            pollHandler.removeMessages(MSG_POLL);
        }
    }

    /**
     * After this, fetchBroadcasts returns at once and the thread's looper has quit, so
     * resumePolling can no longer start fetches.
     */
    public void destroy() {
        EventBusHelper.unregisterMessageReceiver(this);
        synchronized (this) {
            destroyed = true;
            if (disposable != null) {
                disposable.dispose();
            }
        }
        if (danmuLayout != null) {
            danmuLayout.clearAll();
        }
        if (handlerThread != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // quitSafely lets messages already due finish before the looper stops; plain quit
                // drops every pending message.
                handlerThread.quitSafely();
            } else {
                handlerThread.quit();
            }
        }
        if (pollHandler != null) {
            pollHandler.removeCallbacksAndMessages(null);
        }
    }
}
