/*
 * Shows queued popup activities and the daily sign-in task dialog over a fragment's activity when
 * matching sticky events arrive on the main thread. Creating an instance registers it with the
 * event bus, so a sticky CheckPopupActEvent or DailyTaskEvent posted earlier is delivered at once,
 * and later ones as they are posted. The fragment is held only through a SoftReference. Each
 * handler returns early while the fragment or its activity is gone, which leaves the sticky event
 * in place. Otherwise it removes the event so it is not delivered again.
 */
package com.melnotia.maimai.module.main.home2

import android.os.Handler
import com.melnotia.log.Logger
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.events.DailyTaskEvent
import com.melnotia.maimai.events.CheckPopupActEvent
import com.melnotia.maimai.module.popupact.PopupActLauncher
import com.melnotia.maimai.module.task.TaskActionHelper
import java.lang.ref.SoftReference
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CheckDaily(baseFragment: BaseFragment) {
    private val fragmentReference: SoftReference<BaseFragment>

    init {
        fragmentReference = SoftReference(baseFragment)
        EventBusHelper.registerMessageReceiver(this)
    }

    /**
     * 在注册后首先调用粘滞事件
     *
     * EventBus 会在订阅者注册时，将最近发送的粘性事件队列中，事件类型匹配的事件发送给该消息订阅者
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onCheckPopupActEvent(checkPopupActEvent: CheckPopupActEvent) {
        Logger.debug("==onCheckPopupActEvent==")
        //activity不存在了,事件不处理
        val fragment = fragmentReference.get()
        if (fragment == null || fragment.activity == null) {
            return
        }
        EventBusHelper.removeStickyMessage(checkPopupActEvent)

        // Popups open on a later turn of the main loop. The activity is read again when that
        // happens and may be null by then.
        Handler().post(object : Runnable {
            override fun run() {
                PopupActLauncher.showPopups(fragmentReference.get()?.activity as BaseActivity?,
                        checkPopupActEvent.items)
            }
        })
    }

    /**
     * 在注册后首先调用粘滞事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onCheckDaily(checkDailyEvent: DailyTaskEvent) {
        Logger.debug("==onCheckDaily==")
        //activity不存在了,事件不处理
        val fragment = fragmentReference.get()
        if (fragment == null || fragment.activity == null) {
            return
        }
        EventBusHelper.removeStickyMessage(checkDailyEvent)
        TaskActionHelper.showSignTaskDialog(fragmentReference.get()?.activity as BaseActivity?, checkDailyEvent.daily)
    }

}
