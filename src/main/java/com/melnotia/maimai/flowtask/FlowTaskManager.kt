/*
 * Shows a progress badge for a per-room task at the top of the room screen and keeps it in step
 * with the server. init stores the host activity and container, registers the progress
 * notification type and the event bus receiver, inflates the badge hidden, and requests progress.
 * Each response is stored in flowTaskProgress and drawn by updateState. Push events, a delayed
 * runnable and a successful reward claim all lead back to fetchTaskProgress. Requests share one
 * CompositeDisposable, and clear reverses init by unregistering, cancelling the pending runnable,
 * disposing requests and detaching views.
 */
package com.melnotia.maimai.flowtask

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.flowtask.api.FlowTaskRequests
import com.melnotia.maimai.flowtask.bean.FlowTaskProgress
import com.melnotia.maimai.flowtask.bean.FlowTaskRewardData
import com.melnotia.maimai.flowtask.dialog.FlowTaskDetailDialog
import com.melnotia.maimai.flowtask.dialog.FlowTaskRewardDialog
import com.melnotia.maimai.flowtask.notify.FlowTaskProgressNotify
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.notify.TypeRegistry
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.widget.RoundProgressView
import com.melnotia.maimai.utils.ThreadUtils2
import com.melnotia.maimai.utils.ToastUtils
import com.melnotia.maimai.utils.ViewAnimationUtils
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @Description:流水任务
 */
class FlowTaskManager private constructor() {

    /**
     * These views and the activity are held only between init and clear; clear nulls them so the
     * singleton does not keep a finished activity.
     */
    private var fragmentActivity: FragmentActivity? = null
    private var activityLayout: FrameLayout? = null
    private var flowTaskProgress: FlowTaskProgress? = null
    private var flowTaskLayout: ViewGroup? = null
    private var roomProgressView: RoundProgressView? = null
    private var roomSvgaView: ImageView? = null
    private var rewardSvgaLayout: ViewGroup? = null
    private var rewardSvgaView: ImageView? = null

    private var compositeDisposable: CompositeDisposable? = null
    /**
     * A single shared instance lets removeFromMainThread cancel exactly the refresh that
     * runOnUiThreadDelayed scheduled.
     */
    private val fetchProgressRunnable: FetchProgressRunnable = FetchProgressRunnable()

    companion object {

        private const val NOTIFY_FlowTaskProgress: Long = 130003L

        // There is one instance per process, so state carries across screens and each init needs a
        // matching clear.
        val instance: FlowTaskManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { FlowTaskManager() }
        const val TAG = "FlowTaskManager"
    }

    /**
     * Callbacks, the delayed fetch and in-flight requests are stopped before the views are torn
     * down, so none of them reaches updateState after teardown.
     */
    fun clear() {
        EventBusHelper.unregisterMessageReceiver(this)
        ThreadUtils2.removeFromMainThread(fetchProgressRunnable)
        disposeComposite()
        removeRewardLayout()
        flowTaskLayout?.removeView(roomProgressView)
        flowTaskLayout?.removeView(roomSvgaView)
        roomProgressView = null
        roomSvgaView = null
        activityLayout?.removeView(flowTaskLayout)
        flowTaskLayout = null
        activityLayout = null
        fragmentActivity = null

    }

    /**
     * If RoomManagerUtils has no room id above 0, no progress is fetched and the badge stays
     * hidden.
     */
    fun init(fragmentActivity: FragmentActivity?, frameLayout: FrameLayout?) {
        this.fragmentActivity = fragmentActivity
        activityLayout = frameLayout
        registerNotify()
        initFlowTaskView()
        fetchTaskProgress()
    }


    /**
     * The badge is inflated without a parent and then added to activityLayout. It starts GONE
     * until a progress arrives with a nonzero status and a positive taskPos.
     */
    private fun initFlowTaskView() {
        flowTaskLayout = LayoutInflater.from(fragmentActivity)
            .inflate(R.layout.layout_flowtask_room_top, null) as ViewGroup
        roomProgressView = flowTaskLayout?.findViewById(R.id.flowtask_room_progress_view)
        roomSvgaView = flowTaskLayout?.findViewById(R.id.svga_flowtask_room)
        activityLayout?.addView(flowTaskLayout)
        flowTaskLayout?.visibility = View.GONE
        flowTaskLayout?.setOnClickListener {
            // Status 1 claims the reward and status 2 opens the detail dialog. Any other status
            // ignores the tap.
            when (flowTaskProgress?.status) {
                1 -> getReward()
                2 -> FlowTaskDetailDialog.show(fragmentActivity?.supportFragmentManager)
            }
        }
    }

    /**
     * This claims the reward for the current room. On success it shows the returned data, which
     * may be null, and fetches progress again so the badge reflects the server's new state.
     */
    private fun getReward() {
        val disposable: Disposable = FlowTaskRequests.drawFlowTaskReward(RoomManagerUtils.getRoomId())
            .subscribeWith(object :
                HttpResponseObserver<HttpResponse<FlowTaskRewardData>>() {
                override fun onSuccess(response: HttpResponse<FlowTaskRewardData>?) {
                    FlowTaskRewardDialog.show(fragmentActivity?.supportFragmentManager, response?.data)
                    fetchTaskProgress()
                }

                override fun onFailure(e: BaseException?) {
                    // A toast is shown only when showServerMsg() returns false; a null exception
                    // is ignored.
                    if (e != null && !e.showServerMsg()) {
                        ToastUtils.showToast(e.message)
                    }
                }

            })
        addObserver(disposable)
    }

    private fun fetchTaskProgress() {
        // Without a valid room id the call returns early, leaving the last progress and view state
        // unchanged.
        if (RoomManagerUtils.getRoomId() <= 0L) return
        val disposable: Disposable = FlowTaskRequests.getFlowTaskProgress(RoomManagerUtils.getRoomId())
            .subscribeWith(object :
                HttpResponseObserver<HttpResponse<FlowTaskProgress>>() {
                override fun onSuccess(response: HttpResponse<FlowTaskProgress>?) {
                    // A response with null data sets progress to null, and updateState then hides
                    // the badge because taskPos falls back to 0.
                    flowTaskProgress = response?.data
                    updateState()
                }

                override fun onFailure(e: BaseException?) {
                    e?.printStackTrace()
                }

            })
        addObserver(disposable)


    }

    private fun updateState() {

        // Any pending delayed fetch is cancelled first so that at most one is ever queued; it is
        // scheduled again only in the status 1 branch.
        ThreadUtils2.removeFromMainThread(fetchProgressRunnable)
        flowTaskLayout?.clearAnimation()

        // The badge is hidden when status is 0 or taskPos is missing or at most 0, which also
        // stops the room animation and drops the reward overlay.
        if (flowTaskProgress?.status == 0 || (flowTaskProgress?.taskPos ?: 0)<= 0) {
            ViewAnimationUtils.stopDrawableAnimation(roomSvgaView)
            removeRewardLayout()
            flowTaskLayout?.visibility = View.GONE
            return
        }
        flowTaskLayout?.visibility = View.VISIBLE
        var roomSvg = ""
        var rewardSvg = ""
        // taskPos values 1, 2 and 3 each pick an animation pair and a progress color. Other
        // positive values keep empty asset paths and color 0.
        var fullAnimColor = when (flowTaskProgress?.taskPos) {
            1 -> {
                roomSvg = "flowtask/wtBlue.svga"
                rewardSvg = "flowtask/wtBlueFull.svga"
                Color.parseColor("#84BBFD")
            }
            2 -> {
                roomSvg = "flowtask/wtOrange.svga"
                rewardSvg = "flowtask/wtOrangeFull.svga"
                Color.parseColor("#FF9852")
            }
            3 -> {
                roomSvg = "flowtask/wtGold.svga"
                rewardSvg = "flowtask/wtGoldFull.svga"
                Color.parseColor("#FFA505")
            }
            else -> 0
        }
        GlideUtils.loadSvgaAnimated(fragmentActivity, roomSvgaView, roomSvg)

        val percent = if (flowTaskProgress != null) flowTaskProgress?.percent else 0
        // The percent is converted to a float before dividing, so percent 40 gives 0.4 instead of
        // integer 0.
        val progressRatio = (percent ?: 0).toFloat() / 100


        val width = ResourceUtils.dpToPx(58f)

        // The animation icon slides along a 58dp track. For example, percent 40 sets marginStart
        // to 0.4 times dpToPx(58).
        val layoutParams = roomSvgaView?.layoutParams as FrameLayout.LayoutParams?
        layoutParams?.marginStart = (width * progressRatio).toInt()
        roomSvgaView?.layoutParams = layoutParams
        roomProgressView?.setProgressColor(fullAnimColor)
        roomProgressView?.progress = percent ?: 0

        // Status 1 means a reward is ready. A full-screen overlay is added to fl_room_toplayout,
        // and progress is fetched again after leaveTime seconds, or 1 second when leaveTime is
        // null; leaveTime 5 gives a delay of 5000 ms.
        if (flowTaskProgress != null && flowTaskProgress?.status == 1) {
            removeRewardLayout()
            // removeRewardLayout has just nulled these fields, so a fresh overlay is inflated each
            // time this branch runs.
            if (rewardSvgaLayout == null) {
                rewardSvgaLayout = LayoutInflater.from(fragmentActivity).inflate(R.layout.layout_flowtask_svga, null) as ViewGroup
                rewardSvgaView = rewardSvgaLayout?.findViewById(R.id.svga_flowtask_reward)
            }
            fragmentActivity?.findViewById<FrameLayout>(R.id.fl_room_toplayout)?.addView(rewardSvgaLayout,FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT))
            GlideUtils.loadSvgaAnimated(fragmentActivity, rewardSvgaView, rewardSvg)
            // Tapping the overlay starts the claim request and removes the overlay at once,
            // without waiting for the response.
            rewardSvgaLayout?.findViewById<View>(R.id.click_flowtask_svga)?.setOnClickListener {
                getReward()
                removeRewardLayout()
            }
            // fetch the progress again after leaveTime seconds
            ThreadUtils2.runOnUiThreadDelayed(fetchProgressRunnable, (flowTaskProgress?.leaveTime?:1) * 1000)
        } else {
            removeRewardLayout()
        }

    }


    /**
     * This stops the overlay animation, detaches the overlay from whatever parent holds it, and
     * clears both references. Every call is null-safe, so it can run when no overlay exists.
     */
    private fun removeRewardLayout() {
        ViewAnimationUtils.stopDrawableAnimation(rewardSvgaView)
        if (rewardSvgaLayout?.parent is ViewGroup) {
            (rewardSvgaLayout?.parent as ViewGroup).removeView(rewardSvgaLayout)
        }
        rewardSvgaLayout?.removeView(rewardSvgaView)
        rewardSvgaLayout = null
        rewardSvgaView = null
    }


    /**
     * This runnable runs on the main thread after the delay and simply re-enters
     * fetchTaskProgress.
     */
    private inner class FetchProgressRunnable : Runnable {
        override fun run() {
            fetchTaskProgress()
        }
    }

    private fun registerNotify() {
        // The notification type id is mapped to FlowTaskProgressNotify before this instance
        // subscribes to the event bus.
        TypeRegistry.register(NOTIFY_FlowTaskProgress, FlowTaskProgressNotify::class.java)
        EventBusHelper.registerMessageReceiver(this)
    }

    /**
     * Each progress notification triggers a fresh fetch on the main thread; the payload itself is
     * not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProgressNotify(progressNotify: FlowTaskProgressNotify) {
        fetchTaskProgress()
    }

    private fun addObserver(disposable: Disposable) {
        // A disposed CompositeDisposable disposes anything added to it immediately, so after clear
        // a new one is created for the next session's requests.
        if (compositeDisposable == null || compositeDisposable!!.isDisposed) {
            compositeDisposable = CompositeDisposable()
        }
        compositeDisposable?.add(disposable)
    }

    private fun disposeComposite() {
        compositeDisposable?.dispose()
    }

}
