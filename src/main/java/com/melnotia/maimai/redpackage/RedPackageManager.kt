/*
 * Shows a floating lucky-gold-pack badge inside a room layout. It fetches the room's packs from
 * the server and counts down each active pack's remaining seconds on a one-second background
 * schedule. It hides the badge once no pack is active. init must run first: it stores the activity
 * and layout, registers the notify type and EventBus receiver, inflates the badge and starts the
 * first fetch. After a fetch, polling starts; polling posts events and hands badge updates to the
 * UI thread. redPackageList is touched by the network callback, the polling thread and the UI
 * thread, so each access here locks on the list object. clear undoes init.
 */
package com.melnotia.maimai.redpackage

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.melnotia.log.Logger
import com.melnotia.maimai.analytics.FirstTimeTracker
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.notify.TypeRegistry
import com.melnotia.maimai.redpackage.bean.LuckyGoldPack
import com.melnotia.maimai.redpackage.dialog.RedPackageCreateDialog
import com.melnotia.maimai.redpackage.dialog.RedPackageListDialog
import com.melnotia.maimai.redpackage.event.AddRedPackageEvent
import com.melnotia.maimai.redpackage.event.RemoveRedPackageEvent
import com.melnotia.maimai.redpackage.event.UpdateRedPackageEvent
import com.melnotia.maimai.redpackage.net.RedPackageApi
import com.melnotia.maimai.redpackage.notify.RedPackageNumberNotify
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.utils.ThreadUtils2
import com.melnotia.maimai.utils.ViewAnimationUtils
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.ArrayList
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RedPackageManager private constructor() {
    private var fragmentActivity: FragmentActivity? = null
    private var activityLayout: ViewGroup? = null
    private var compositeDisposable: CompositeDisposable? = null
    private var redPackageLayout: View? = null
    private var redPackageAvatarIv: ImageView? = null
    private var redPackageNumTv: TextView? = null
    private var pollingService: ScheduledExecutorService? = null
    /**
     * Every access in this class synchronizes on this list instance, so the lock only covers code
     * that locks on the same object.
     */
    var redPackageList: MutableList<LuckyGoldPack> = ArrayList()
    /**
     * Runs once per tick, counting packs with status 1 and taking the avatar of the first such
     * pack in list order. A pack counts on the tick it expires. With leaveSecond 2, tick one sets
     * it to 1 and tick two sets it to 0. Tick three sets status 0 and posts RemoveRedPackageEvent.
     */
    private val pollingTask = Runnable {
        var redPackageNum = 0
        var avatarUrl = ""
        var redPackage: LuckyGoldPack
        synchronized(redPackageList) {
            for (i in redPackageList) {
                redPackage = i
                if (redPackage.status == 1) {
                    redPackageNum++
                    if (TextUtils.isEmpty(avatarUrl)) {
                        avatarUrl = redPackage.avatar
                    }
                    if (redPackage.leaveSecond > 0) {
                        redPackage.leaveSecond = redPackage.leaveSecond - 1
                    } else {
                        redPackage.status = 0
                        EventBusHelper.postMessage(RemoveRedPackageEvent(redPackage))
                    }
                }
            }
            // When no pack was active this tick, the list is emptied, so the next fetch treats
            // every returned pack as new.
            if (redPackageNum <= 0) {
                redPackageList.clear()
            }
        }
        ThreadUtils2.runOnUiThread {
            if (redPackageNum <= 0) {
                // This is checked again under the lock because a fetch may have added an active
                // pack between the background tick and this UI callback. The badge is hidden and
                // polling stopped only if the list still has none.
                if (synchronized(redPackageList) { redPackageList.none { it.status == 1 } }) {
                    redPackageLayout?.visibility = View.GONE
                    stopCountdown()
                }
            } else {
                redPackageLayout?.visibility = View.VISIBLE
                // A single pack shows only the avatar; the number label appears from two packs
                // upward.
                if (redPackageNum == 1) {
                    redPackageNumTv?.visibility = View.GONE
                } else {
                    redPackageNumTv?.visibility = View.VISIBLE
                    redPackageNumTv?.text = redPackageNum.toString()
                }
                GlideUtils.loadCenterCropImage(
                    fragmentActivity,
                    redPackageAvatarIv,
                    avatarUrl,
                    R.drawable.ic_chat_room_user_avatar
                )
            }
        }
        // Posted on every tick from the executor thread, whatever the count.
        EventBusHelper.postMessage(UpdateRedPackageEvent())
    }
    /**
     * Posted 800 ms after a matching room notify. It is cancelled when the badge is clicked and in
     * clear.
     */
    private val redPackageRotateRunnable = Runnable {
        ViewAnimationUtils.rotateView(
            redPackageLayout,
            5,
            20f
        )
    }

    fun init(fragmentActivity: FragmentActivity?, activityLayout: ViewGroup?) {
        this.fragmentActivity = fragmentActivity
        this.activityLayout = activityLayout
        registerNotify()
        initRedPackageList()
    }

    private fun initRedPackageList() {
        // Inflated without a parent, so the layout params passed to addView decide its size.
        redPackageLayout = LayoutInflater.from(fragmentActivity).inflate(R.layout.layout_room_redpackage, null)
        redPackageAvatarIv = redPackageLayout?.findViewById(R.id.iv_redpackage_avatar)
        redPackageNumTv = redPackageLayout?.findViewById(R.id.tv_redpackage_num)
        redPackageLayout?.setOnClickListener {
            FirstTimeTracker.trackFirstEvent("Click_LuckyGold_Float")
            redPackageLayout?.removeCallbacks(redPackageRotateRunnable)
            redPackageLayout?.clearAnimation()
            openRedPackage()
        }
        // Index 0 puts the badge first in the container. Only a LinearLayout parent gets the 5dp
        // start margin.
        if (activityLayout is LinearLayout) {
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.marginStart = ResourceUtils.dpToPx(fragmentActivity, 5f)
            activityLayout?.addView(redPackageLayout, 0, layoutParams)
        } else {
            activityLayout?.addView(redPackageLayout, 0)
        }
        // Stays hidden until a polling tick finds at least one active pack.
        redPackageLayout?.visibility = View.GONE
        updateRedPackageList()
    }

    private fun startCountdown() {
        // Keeps at most one live executor. After stopCountdown's shutdownNow, isShutdown is true,
        // so the next call builds a fresh one.
        if (pollingService != null && pollingService?.isShutdown == false) {
            return
        }
        pollingService = Executors.newSingleThreadScheduledExecutor()
        // The first tick runs immediately, then each later tick starts 1000 ms after the previous
        // one finishes.
        pollingService?.scheduleWithFixedDelay(pollingTask, 0, 1000, TimeUnit.MILLISECONDS)
    }

    private fun stopCountdown() {
        pollingService?.shutdownNow()
    }

    private fun updateRedPackageList() {
        val disposable = RedPackageApi.listPacks(RoomManagerUtils.getRoomId())
            .subscribeWith(object : HttpResponseObserver<Any>() {
                override fun onSuccess(result: Any?) {
                    handleListResponse(result as HttpResponse<List<LuckyGoldPack>>?)
                }
                override fun onFailure(error: BaseException?) {
                    error?.printStackTrace()
                }
                private fun handleListResponse(response: HttpResponse<List<LuckyGoldPack>>?) {
                    // A null response or null data ends here without starting polling.
                    val packs = response?.data ?: return
                    synchronized(redPackageList) {
                        for (pack in packs) {
                            // Depends on LuckyGoldPack equality. A pack already held is skipped,
                            // so its local countdown is not reset by the server copy.
                            if (redPackageList.contains(pack)) {
                                continue
                            }
                            redPackageList.add(pack)
                            // Only active packs announce themselves. Inactive ones are still
                            // stored and are dropped by the next tick that finds nothing active.
                            if (pack.status == 1) {
                                EventBusHelper.postMessage(AddRedPackageEvent(pack))
                            }
                        }
                    }

                    //开始轮询
                    startCountdown()
                }
            })
        // Kept so clear can dispose a request still in flight.
        addObserver(disposable as Disposable)
    }

    fun createRedPackage() {
        RedPackageCreateDialog.show(fragmentActivity?.supportFragmentManager)
    }

    //打开红包列表
    fun openRedPackage() {
        RedPackageListDialog.show(fragmentActivity?.supportFragmentManager)
    }

    /**
     * Network work is cancelled and polling stopped before the list is emptied and the receiver
     * unregistered. The singleton survives, so init can be called again later.
     */
    fun clear() {
        disposeComposite()
        stopCountdown()
        synchronized(redPackageList) { redPackageList.clear() }
        EventBusHelper.unregisterMessageReceiver(this)
        fragmentActivity = null
        activityLayout = null
        redPackageLayout?.removeCallbacks(redPackageRotateRunnable)
        redPackageLayout = null
    }

    private fun registerNotify() {
        // Maps the numeric notify type to RedPackageNumberNotify, so notifies of that type can be
        // delivered as this class.
        TypeRegistry.register(NOTIFY_RedPackageNumber, RedPackageNumberNotify::class.java)
        EventBusHelper.registerMessageReceiver(this)
    }

    /**
     * Delivered on the main thread. Only notifies whose room id equals the current room trigger a
     * refetch and the delayed rotation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRedPackageNumberNotify(numberNotify: RedPackageNumberNotify) {
        Logger.tag(TAG).debugAll("onRedPackageNumberNotify")
        //当前直播间
        if (numberNotify.luckyGoldInfo?.roomId == RoomManagerUtils.getRoomId()) {
            updateRedPackageList()
            redPackageLayout?.postDelayed(redPackageRotateRunnable, 800)
        }
    }

    private fun addObserver(disposable: Disposable) {
        // A disposed CompositeDisposable disposes anything added to it, so a new one is created
        // after clear.
        if (compositeDisposable == null || compositeDisposable!!.isDisposed) {
            compositeDisposable = CompositeDisposable()
        }
        compositeDisposable!!.add(disposable)
    }

    private fun disposeComposite() {
        compositeDisposable?.dispose()
    }

    companion object {
        const val TAG = "RedPackageManager"
        private const val NOTIFY_RedPackageNumber = 130001L
        /**
         * Synchronized lazy creation yields one instance even when first accessed from several
         * threads.
         */
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            RedPackageManager()
        }

        val instance: RedPackageManager
                get() = instanceLazy.value
    }
}
