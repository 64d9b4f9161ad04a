/*
 * Shows a full-screen, transparent new-user reward dialog with a percentage wheel, a horizontal
 * reward list and a countdown. onCreate reads the reward item from AppState and dismisses when it
 * is missing or has no percentages. onViewCreated fills the wheel and list and then calls
 * updateStatus, which picks the UI from the item's status: 1 offers a spin through a network call,
 * and 2 or 3 shows an outcome already drawn. A successful spin records status 2 and the index both
 * on the item and through NewUserRewardManager, then animates the wheel. Each branch starts a
 * timer toward endTime that closes the dialog, and closing opens RecommendDialog when isFirst is
 * set.
 */
package com.melnotia.maimai.module.launch.rewards

import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.NewUserRewordItem
import com.melnotia.maimai.net.model.NewUserRewordResult
import com.melnotia.maimai.net.model.room.Reward
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.widget.powerful.PowerTextView
import com.melnotia.maimai.utils.DateTimeUtils
import com.melnotia.maimai.view.WheelView1
import kotlin.jvm.JvmStatic

class NewRewardDialog : BaseDialog() {
    /**
     * Read back from arguments in onCreate; when true, dismissal chains to RecommendDialog.
     */
    var isFirst = false

    companion object {
        @JvmStatic
        fun show(
            context: BaseActivity,
            isFirst: Boolean,
        ) {
            val dialog = NewRewardDialog()
            dialog.arguments = Bundle()
            // The flag travels in the arguments Bundle rather than the field so onCreate can
            // restore it if the fragment is recreated.
            dialog.arguments?.putBoolean("isFirst", isFirst)
            dialog.showAllowingStateLoss(context.supportFragmentManager, NewRewardDialog::class.java.simpleName)
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_newuser_reward

    override fun getWidth(): Int = WindowManager.LayoutParams.MATCH_PARENT

    override fun getHeight(): Int = WindowManager.LayoutParams.MATCH_PARENT

    override fun isTransparent(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            isFirst = it.getBoolean("isFirst")
        }
        newUserRewordItem = AppState.newUserRewardItem.get()
        // Dismisses when there is no item or percentList is null or empty, since the wheel and the
        // result text both index into percentList.
        if (newUserRewordItem == null || (newUserRewordItem?.percentList?.size ?: 0) < 1) {
            dismissAllowingStateLoss()
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.close)?.let {
            it.setOnClickListener {
                dismissAllowingStateLoss()
            }
        }
        val rares = ArrayList<String>()
        // Labels keep percentList order, so wheel slot i matches percentList[i]; for example, 5
        // becomes "+5%". spinTo and the tips text rely on this.
        newUserRewordItem?.percentList?.forEachIndexed { index, it ->
            rares.add("+$it%")
        }
        if (rares.size > 0) {
            view.findViewById<WheelView1>(R.id.wheel_view)?.setRares(rares)
        }
        setRecyclerView()
        updateStatus()

        // 设置窗口关闭监听
        setOnDismissListener(object : DialogInterface.OnDismissListener {
            // Casts the host activity to BaseActivity because RecommendDialog.show takes one.
            override fun onDismiss(di: DialogInterface) {
                if (this@NewRewardDialog.isFirst) {
                    RecommendDialog.show(activity as BaseActivity, this@NewRewardDialog.isFirst)
                }
            }
        })
    }

    /**
     * A status other than 1, 2 or 3 leaves the layout defaults and starts no timer.
     */
    fun updateStatus() {
        if (newUserRewordItem?.status == 1) {
            view?.findViewById<TextView>(R.id.tips)?.setText(R.string.getmoregolds)
            view?.findViewById<PowerTextView>(R.id.gogogo)?.text =
                ResourceUtils.getString(R.string.go)
            view?.findViewById<PowerTextView>(R.id.gogogo)?.let {
                it.setOnClickListener {
                    // 抽奖
                    MaiMaiAgent.getNewReward().subscribe(object :
                        HttpResponseObserver<HttpResponse<NewUserRewordResult>>() {
                        override fun onSuccess(response: HttpResponse<NewUserRewordResult>?) {
                            // With null data nothing changes, and the button keeps its spin
                            // listener.
                            if (response?.data != null) {
                                newUserRewordItem?.status = 2
                                newUserRewordItem?.index = response?.data?.index
                                // Stores the drawn index through the manager, defaulting to 0 when
                                // the index is null.
                                NewUserRewardManager.getInstance().updateStatus(2, newUserRewordItem?.index ?: 0)
                                // The button and tips update only in onSpinEnd, so the result is
                                // not revealed before the wheel stops.
                                view?.findViewById<WheelView1>(R.id.wheel_view)
                                    ?.spinTo(response?.data?.index ?: 0, object :
                                        WheelView1.SpinEndListener {
                                        override fun onSpinEnd() {
                                            view?.findViewById<PowerTextView>(R.id.gogogo)
                                                ?.let { it.text = ResourceUtils.getString(R.string.confirm) }
                                            // For example, index 2 with percentList [5, 10, 20]
                                            // shows "20%".
                                            view?.findViewById<TextView>(R.id.tips)?.text =
                                                ResourceUtils.getString(
                                                    R.string.yournextrecharge,
                                                    "${newUserRewordItem?.index?.let {
                                                        newUserRewordItem?.percentList?.get(
                                                            it
                                                        )
                                                    }}%"
                                                )
                                            view?.findViewById<PowerTextView>(R.id.gogogo)
                                                ?.let {
                                                    // Swaps the spin listener for dismissal, so the next
                                                    // tap closes the dialog.
                                                    it.setOnClickListener {
                                                        dismissAllowingStateLoss()
                                                    }
                                                }
                                        }
                                    })
                            }
                        }
                    })
                }
            }
            // The countdown also runs while the spin is still on offer.
            showTime()
        } else if (newUserRewordItem?.status == 2 || newUserRewordItem?.status == 3) {
            // Status 2 or 3 means a result already exists: restore the confirm state and jump the
            // wheel with setResultIndex instead of animating.
            view?.findViewById<PowerTextView>(R.id.gogogo)
                ?.let { it.text = ResourceUtils.getString(R.string.confirm) }
            view?.findViewById<TextView>(R.id.tips)?.text = ResourceUtils.getString(
                R.string.yournextrecharge,
                "${newUserRewordItem?.index?.let { newUserRewordItem?.percentList?.get(it) }}%"
            )
            view?.findViewById<PowerTextView>(R.id.gogogo)?.let {
                it.setOnClickListener {
                    dismissAllowingStateLoss()
                }
            }
            view?.findViewById<WheelView1>(R.id.wheel_view)
                ?.setResultIndex(newUserRewordItem?.index ?: 0, null)
            showTime()
        }
    }

    fun showTime() {
        view?.findViewById<TextView>(R.id.time)?.visibility = View.VISIBLE
        // endTime is taken as epoch seconds, and the !! throws if it is null.
        val endTime: Int = newUserRewordItem?.endTime!!
        // For example, an endTime 1000 seconds ahead gives l = 1000. When l is zero or less, no
        // timer starts and the time view stays visible but unfilled.
        val l = endTime - System.currentTimeMillis() / 1000
        if (l > 0) {
            startCountDown(l)
        }
    }

    var countDownTimer: CountDownTimer? = null

    /**
     * 86,400,000 ms, used to split whole days off the remaining time.
     */
    val oneDay = 24 * 60 * 60 * 1000L

    private fun startCountDown(durationInSecond: Long) {
        // Cancels any earlier timer so only one ever updates the time view.
        stopCountDown()
        // Converts seconds to milliseconds, with a tick every second.
        countDownTimer = object : CountDownTimer(durationInSecond * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Formatting in UTC treats the millis as a duration, but HH wraps at 24. For
                // example, 90,000,000 ms gives d = 1 and the text "1 day 01:00:00".
                var time: String =
                    DateTimeUtils.formatMillisInZone(millisUntilFinished, "HH:mm:ss", DateTimeUtils.UTC_ZONE)
                val d = millisUntilFinished / this@NewRewardDialog.oneDay
                if (d == 1L) {
                    time = "1 ${ResourceUtils.getString(R.string.day)} $time"
                } else if (d > 1L) {
                    time = "$d ${ResourceUtils.getString(R.string.days)} $time"
                }
                view?.findViewById<TextView>(R.id.time)
                    ?.setText("${ResourceUtils.getString(R.string.EndIn)}$time")
            }

            override fun onFinish() {
                // Once the offer expires, the dialog closes itself.
                dismissAllowingStateLoss()
            }
        }.apply {
            start()
        }
    }

    private fun stopCountDown() {
        if (null != countDownTimer) {
            countDownTimer?.cancel()
            countDownTimer = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops ticks from reaching a destroyed view.
        stopCountDown()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Assigned in onCreate; updateStatus and the spin callback change its status and index in
     * place.
     */
    var newUserRewordItem: NewUserRewordItem? = null

    fun setRecyclerView() {

        // The list shows only when rewards is non-empty; otherwise it is hidden.
        if ((newUserRewordItem?.rewards?.size ?: 0) > 0) {
            view?.findViewById<RecyclerView>(R.id.recycler_view)?.let { it.visibility = View.VISIBLE }
            val mainAdapter = Adapter()
            val manager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            view?.findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager = manager
            // Binds to the RecyclerView before setNewInstance supplies the rewards.
            mainAdapter.bindToRecyclerView(view?.findViewById<RecyclerView>(R.id.recycler_view))
            mainAdapter.setNewInstance(newUserRewordItem?.rewards)
        } else {
            view?.findViewById<RecyclerView>(R.id.recycler_view)?.let { it.visibility = View.GONE }
        }


    }

    /**
     * Inner so convert can pass the dialog's activity to Glide.
     */
    inner class Adapter : PTBaseAdapter<Reward, BaseViewHolder> {
        constructor() : super(R.layout.new_reward_item)

        override fun convert(
            holder: BaseViewHolder?,
            item: Reward?,
        ) {
            super.convert(holder, item)
            val view: ImageView? = holder?.getViewOrNull(R.id.image)
            GlideUtils.loadImage(activity, view, item?.img)
            // A null amount renders as "null".
            holder?.setText(R.id.gold, item?.amount.toString())
            // Builds the name as rewardName, "x", num and unit with no spaces; for example,
            // "Gold", 3 and "" give "Goldx3".
            holder?.setText(R.id.name, "${item?.rewardName}x" + "${item?.num}" + "${item?.unit}")
        }

    }

}
