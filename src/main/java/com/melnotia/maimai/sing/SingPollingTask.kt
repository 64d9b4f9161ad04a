/*
 * Sends a polling command over the websocket on a fixed schedule and tracks each request by
 * messageId until either a matching EventBus notify arrives or a delayed handler message declares
 * it timed out. Nothing is sent until startPolling registers for events, replaces the executor,
 * clears pending ids and schedules pollingTask. Sending happens on the executor thread, timeouts
 * on the HandlerThread and replies on the main thread. The shared pending-id list is guarded by
 * synchronizing on itself, so only one of reply or timeout handles each id. stopPolling
 * unregisters, shuts the executor down and quits the handler thread.
 */
package com.melnotia.maimai.sing

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.melnotia.log.Logger
import com.melnotia.maimai.notify.TypeRegistry
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.net.websocket.BaseNotifyObject
import com.melnotia.maimai.net.websocket.im.WebSocketUtils
import com.melnotia.maimai.sing.bean.Jukebox
import com.melnotia.maimai.utils.ParameterizedTypeImpl
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import java.util.ArrayList
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * 点歌台的轮询
 */
class SingPollingTask {

    /**
     * Null until the first startPolling, and replaced on every later call.
     */
    private var pollingService: ScheduledExecutorService? = null
    var pollingListener: PollingListener? = null
    /**
     * Reset to 0 on each start and on each matching notify, and raised by one per timeout.
     */
    private val pollingErrorCount = AtomicInteger(0)
    /**
     * Ids that have been sent but not yet answered or timed out.
     */
    private val pollingMessageIdList = ArrayList<Int>()
    private var pollingDelayHandler: Handler? = null
    private var pollingDelayHandleThread: HandlerThread? = null

    init {
        TypeRegistry.register(
            NOTIFY_POLLING,
            ParameterizedTypeImpl(BaseNotifyObject::class.java, Jukebox::class.java)
        )
        //初始化 延时任务handle 如果在轮询中内部收到推送，则区停止延时任务handle
        initHandlerThread()
    }

    private fun initHandlerThread() {
        try {
            //初始化 延时任务handle 如果在轮询中内部收到推送，则区停止延时任务handle
            pollingDelayHandleThread = HandlerThread("SingPollingTask")
            // The thread must be started before its looper is read to build the handler.
            pollingDelayHandleThread!!.start()
            pollingDelayHandler =
                object : Handler(pollingDelayHandleThread!!.looper) {
                    override fun handleMessage(msg: Message) {
                        super.handleMessage(msg)
                        when (msg.what) {
                            WHAT_POLLING_ERROR -> {
                                val errorMessageId = msg.arg1
                                // Removes by value, so it returns true only if no reply has
                                // removed the id yet, and an answered request never fires
                                // onTimeout.
                                val pending = synchronized(pollingMessageIdList) {
                                    pollingMessageIdList.remove(errorMessageId)
                                }
                                if (pending) {
                                    Logger.tag(TAG).info("Polling Timeout, messageId：$errorMessageId")
                                    pollingErrorCount.incrementAndGet()
                                    pollingListener?.onTimeout()
                                }
                            }
                        }
                    }
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 开启轮询
     */
    fun startPolling() {
        Logger.tag(TAG).debugAll("startPolling")
        // stopPolling nulls the thread, so a restart after a stop builds a fresh thread and
        // handler.
        if (pollingDelayHandleThread == null) {
            initHandlerThread()
        }
        EventBusHelper.registerMessageReceiver(this)

        // Shuts down any earlier executor so two schedules never send at the same time.
        pollingService?.apply {
            if (!isShutdown) {
                shutdownNow()
            }
        }
        pollingErrorCount.set(0)
        synchronized(pollingMessageIdList) { pollingMessageIdList.clear() }
        // Drops timeout messages left from an earlier run so they cannot count against the new
        // one.
        pollingDelayHandler?.removeCallbacksAndMessages(null)
        pollingService = Executors.newSingleThreadScheduledExecutor()
        // The first poll runs at once, and each later one starts POLLING_LOOP_TIME seconds after
        // the previous run ends; with 5 s and a 30 s timeout, about six requests can be pending
        // before the first timeout fires.
        pollingService?.scheduleWithFixedDelay(
            pollingTask,
            0, POLLING_LOOP_TIME.toLong(), TimeUnit.SECONDS
        )
    }

    /**
     * 停止轮询
     */
    fun stopPolling() {
        pollingService?.apply {
            if (!isShutdown) {
                Logger.tag(TAG).debugAll("stopPolling")
            }
        }
        EventBusHelper.unregisterMessageReceiver(this)
        pollingService?.shutdownNow()
        pollingDelayHandler?.removeCallbacksAndMessages(null)
        // Delayed timeout messages still queued are dropped rather than delivered.
        pollingDelayHandleThread?.quitSafely()
        pollingDelayHandleThread = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPollingNotify(pollingNotify: BaseNotifyObject<Jukebox>) {
        if (pollingNotify.command != NOTIFY_POLLING) {
            return
        }
        Logger.tag(TAG).debugAll("onPollingNotify：$pollingNotify")
        // The id is cleared even after shutdown, but the listener is only called while polling
        // runs.
        synchronized(pollingMessageIdList) { pollingMessageIdList.remove(pollingNotify.messageId) }
        pollingErrorCount.set(0)
        if (pollingService?.isShutdown == true) {
            return
        }
        pollingListener?.onPolling(pollingNotify.data)
    }


    private val pollingTask = Runnable {
        messageId++
        if (messageId == Int.MAX_VALUE - 1) {
            messageId = 1
        }
        Logger.tag(TAG).debugAll("send polling messageId：$messageId")
        synchronized(pollingMessageIdList) { pollingMessageIdList.add(messageId) }
        WebSocketUtils.polling(JSONObject().apply { put("command", NOTIFY_POLLING) }.toString(), messageId)
        // arg1 carries the id so the handler knows which request to check.
        pollingDelayHandler?.sendMessageDelayed(Message.obtain().apply {
            what = WHAT_POLLING_ERROR
            arg1 = messageId
        }, POLLING_TIMEOUT_TIME)
    }

    /**
     * Read only when pollingTask runs, after construction, and not reset by startPolling.
     */
    private var messageId: Int = 1

    interface PollingListener {
        fun onTimeout()
        fun onPolling(jukebox: Jukebox?)
    }

    companion object {

        private const val TAG = "SingPollingTask"

        /**
         * 1000 * 10 * 3 gives 30,000 ms, or 30 seconds.
         */
        private const val POLLING_TIMEOUT_TIME: Long = (1000 * 10 * 3).toLong()

        private const val POLLING_TIMEOUT_COUNT = 4

        //如果没有获取到服务器的响应处理，在一定时间后检查
        private const val WHAT_POLLING_ERROR = 110

        //轮询间隔时间
        var POLLING_LOOP_TIME = 5

        private const val NOTIFY_POLLING = 120025L
    }
}
