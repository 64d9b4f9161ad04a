/*
 * Shows a floating new-user guide card over whichever activity is in front, once a recommended
 * user has been fetched and a 10-second delay has passed. A single lazily created instance
 * registers itself for activity lifecycle callbacks in init. attach starts the fetch and schedules
 * the delayed start. After that, each resume attaches the float view and each pause removes it.
 * isStart, isEnable, isAttach and guideUser together decide whether to attach, and isEnable is
 * read from and written back to FirstTimeTracker under one key.
 */
package com.melnotia.maimai.module.main.guide

import android.app.Activity
import android.app.Application
import com.melnotia.maimai.AppState
import com.melnotia.maimai.analytics.FirstTimeTracker
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.browser.ComponentLauncher
import com.melnotia.maimai.common.app.AppContext
import com.melnotia.maimai.floatwindow.QuitRoomFloatWindow
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.home.HomeGuideRecommend
import com.melnotia.maimai.net.model.home.HomeGuideUser
import com.melnotia.maimai.utils.ActivityLifecycleAdapter
import com.melnotia.maimai.utils.ThreadUtils2
import java.lang.ref.WeakReference

/**
 * Description 首页引导新用户助手
 */
class HomeGuideHelper private constructor() : ActivityLifecycleAdapter() {

    private var isRegisterApplication = false
    private var isAttach = false
    private var isStart = false
    /**
     * Read from the stored flag in init and replaced by the server's valid field on success; while
     * false, attach, detach, onResume and onPause do nothing.
     */
    var isEnable: Boolean = true //是否满足条件 记录在本地
    private var guideUser: HomeGuideUser? = null
    private var isGetGuideUser = false //请求进行中 防止重复请求
    var thisActivity: WeakReference<Activity>? = null

    companion object {
        val instance: HomeGuideHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            HomeGuideHelper()
        }
    }

    /**
     * 初始化：找到最顶层的activity
     */
    fun init(activity: Activity?) {
        if (!isRegisterApplication) {
            val context = AppContext.getContext()
            if (context is Application) { //保证只注册1次
                // Unregistering first means a repeated registration can never add the callbacks
                // twice.
                context.unregisterActivityLifecycleCallbacks(this)
                context.registerActivityLifecycleCallbacks(this)
                isRegisterApplication = true
            }
        }
        // A weak reference lets the singleton point at the front activity without keeping it
        // alive.
        thisActivity = WeakReference(activity)
        isEnable = FirstTimeTracker.isFirstTime("Key_HomeGuide_Enable")
    }

    /**
     * 跟随页面生命周期
     */
    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        thisActivity = WeakReference(activity)
        // Outside room pages and single chat it tries to attach; inside them, once started with a
        // user ready, the helper disables itself.
        if (!AppState.inRoomPage && !ComponentLauncher.isSingleChatInPage()) {
            onResume()
        } else if (isStart && guideUser != null) { //有条件不满足且已经准备好新用户 直接销毁
            destroy()
        }
    }

    override fun onActivityPaused(activity: Activity) {
        super.onActivityPaused(activity)
        onPause()
    }

    /**
     * 本助手由外部独立触发attach，必须生命周期onResume onPause双重保证
     */
    private fun onResume() {
        // Before the delayed runnable has run, isStart is false, so resumes in the first 10
        // seconds show nothing.
        if (isStart && isEnable && !isAttach && guideUser != null &&
                !ComponentLauncher.isChatting() && //已经接单的单人室单聊中不再显示
                !QuitRoomFloatWindow.isInRoom()) { //不与模板房间的退房窗共存
            if (thisActivity != null && thisActivity?.get() != null) {
                HomeGuideFloatView.instance.attach(thisActivity?.get(), guideUser!!)
                isAttach = true
            }
        }
    }

    private fun onPause() {
        if (isEnable && isAttach) {
            if (thisActivity != null && thisActivity?.get() != null) {
                HomeGuideFloatView.instance.onPause(thisActivity?.get())
                isAttach = false
            }
        }
    }

    /**
     * 初始化调用 先获取新用户 然后延迟10秒再显示
     */
    fun attach() {
        if (isEnable) {
            getGuideUser()
            // Runs the delayed start 10000 ms later on the UI thread, whether or not the fetch has
            // finished by then.
            ThreadUtils2.runOnUiThreadDelayed(delayAttachRunnable, 10000)
        }
    }

    /**
     * 取消延迟显示
     */
    fun detach() {
        if (isEnable) {
            // Only cancels a pending start; a view already attached or an isStart already set
            // stays as it is.
            ThreadUtils2.removeFromMainThread(delayAttachRunnable)
        }
    }

    private val delayAttachRunnable = object : Runnable {
        override fun run() {
            // Once set, isStart is never cleared here, so later resumes keep attaching.
            isStart = true
            onResume()
        }
    }

    private fun getGuideUser() {
        if (guideUser == null && !isGetGuideUser) {
            isGetGuideUser = true
            MaiMaiAgent.homeGuideRecommend()
                    .subscribe(object : HttpResponseObserver<HttpResponse<HomeGuideRecommend>>() {
                        override fun onSuccess(t: HttpResponse<HomeGuideRecommend>?) {
                            val recommend = t?.data
                            // Missing data or a missing valid field counts as valid, and the
                            // result is saved so the next init reads it.
                            isEnable = recommend?.valid ?: true
                            FirstTimeTracker.setFirstTime("Key_HomeGuide_Enable", isEnable)
                            guideUser = recommend?.info
                        }

                        override fun onFailure(e: BaseException?) {
                            e?.printStackTrace()
                        }

                        override fun onFinish() {
                            super.onFinish()
                            // Clearing the guard here lets a later attach retry if guideUser is
                            // still null.
                            isGetGuideUser = false
                        }
                    })
        }
    }

    /**
     * 不再跟随页面 彻底销毁
     */
    fun destroy() {
        // Pausing first removes the view, because onPause does nothing once isEnable is false.
        onPause()
        isEnable = false
    }
}
