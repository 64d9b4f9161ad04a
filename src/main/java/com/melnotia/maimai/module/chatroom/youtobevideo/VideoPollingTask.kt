/*
 * Sends a polling command over the websocket at a fixed interval and passes video info
 * notifications from the event bus on to a listener. startPolling registers for events and
 * replaces any old scheduler with a new single-thread one that sends its first command after 5
 * seconds. stopPolling unregisters, shuts the scheduler down and quits the handler thread.
 * Notifications that arrive after the scheduler has shut down are dropped.
 */
package com.melnotia.maimai.module.chatroom.youtobevideo

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.melnotia.log.Logger
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.net.model.jce.VideoInfoPollNotify
import com.melnotia.maimai.net.model.video.VideoInfo
import com.melnotia.maimai.net.websocket.im.WebSocketUtils
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class VideoPollingTask {

    private var pollingService: ScheduledExecutorService? = null
    var pollingListener: PollingListener? = null

    private var messageId: Int = 1

    private val pollingTask = object : Runnable {//轮训
        override fun run() {
            // The id goes up before each send, so the first send uses 2. When it reaches
            // Integer.MAX_VALUE - 1 it is reset and 1 is sent instead.
            messageId++
            if (messageId == Integer.MAX_VALUE - 1) {
                messageId = 1
            }
            Logger.tag(TAG).debugAll("send video polling messageId：$messageId")
            val data = JSONObject()
            // Only the command number goes in the JSON body. The message id is passed to polling
            // separately.
            data.put("command", NOTIFY_POLLING)
            WebSocketUtils.polling(data.toString(), messageId)
        }
    }

    private var pollingDelayHandleThread: HandlerThread? = null
    private var pollingDelayHandler: Handler? = null

    init {
        initHandlerThread()
    }

    private fun initHandlerThread() {
        try {
            pollingDelayHandleThread = HandlerThread(TAG)
            pollingDelayHandleThread?.start()
            val looper = pollingDelayHandleThread!!.looper
            pollingDelayHandler = object : Handler(looper) {
                override fun handleMessage(msg: Message) {
                    super.handleMessage(msg)
                    when (msg.what) {
                        WHAT_POLLING_ERROR -> {
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun startPolling() {
        Logger.tag(TAG).debugAll("startPolling")
        EventBusHelper.registerMessageReceiver(this)
        // Shuts down any previous scheduler, so a second start does not leave two schedulers
        // sending.
        if (pollingService?.isShutdown != true) {
            pollingService?.shutdownNow()
        }
        pollingDelayHandler?.removeCallbacksAndMessages(null)
        // stopPolling sets the thread to null, so a start after a stop builds a new thread and
        // handler.
        if (pollingDelayHandleThread == null) {
            initHandlerThread()
        }
        pollingService = Executors.newSingleThreadScheduledExecutor()
        // With a fixed delay, each run starts POLLING_LOOP_TIME seconds after the previous run
        // ends. The value is read only here.
        pollingService?.scheduleWithFixedDelay(pollingTask, 5, POLLING_LOOP_TIME.toLong(), TimeUnit.SECONDS)
    }

    fun stopPolling() {
        if (pollingService?.isShutdown == false) {
            Logger.tag(TAG).debugAll("stopPolling")
        }
        EventBusHelper.unregisterMessageReceiver(this)
        pollingService?.shutdownNow()
        pollingDelayHandler?.removeCallbacksAndMessages(null)
        pollingDelayHandleThread?.quit()
        pollingDelayHandleThread = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPollingNotify(pollingNotify: VideoInfoPollNotify) {
        Logger.tag(TAG).debugAll("VideoInfoPollNotify：$pollingNotify")
        // A scheduler that was never created is null and does not match this check, so the
        // listener still gets the notification.
        if (pollingService?.isShutdown == true) {
            return
        }
        pollingListener?.onPolling(pollingNotify.info)
    }

    companion object {
        private const val TAG = "VideoPollingTask"
        //轮训时长设置
        private const val POLLING_TIMEOUT_COUNT = 4
        private const val POLLING_TIMEOUT_TIME = 30000L
        private const val WHAT_POLLING_ERROR = 110
        var POLLING_LOOP_TIME = 5
        val NOTIFY_POLLING = 120035
    }

    interface PollingListener {
        fun onPolling(info: VideoInfo?)
        fun onTimeout()
    }
}
