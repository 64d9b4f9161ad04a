/*
 * Shows the gold lottery as a bottom dialog. loadData fetches a GoldLotteryInfo, keeps it in info
 * and hands it to the setup methods that fill the wheel, progress bar, balances, ticker and button
 * labels. The start buttons pass a count from info.lotteryTimes to gogogo. Its response fills
 * luckys and result and refreshes the balances. runWheel then spins the wheel, or skips the spin
 * when AppState.skipFlagA is set, and showResult opens ResultFragment. The three start buttons
 * stay disabled for the whole draw, and a CountDownTimer moves the lucky-mode progress bar until
 * onDestroy cancels it.
 */
package com.melnotia.maimai

import android.animation.ObjectAnimator
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.melnotia.log.Logger
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.events.OpenRechargeEvent
import com.melnotia.maimai.floatingview.FloatingEnv
import com.melnotia.maimai.golddraw.R
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.gd.GoldLotteryInfo
import com.melnotia.maimai.net.model.gd.LuckyNotice
import com.melnotia.maimai.net.model.gd.RewardItem
import com.melnotia.maimai.net.model.jce.BroadcastNotify
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.widget.powerful.PowerTextView
import com.melnotia.maimai.utils.DateTimeUtils
import com.melnotia.maimai.view.MarqueTextView
import com.melnotia.maimai.view.WheelView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Most view updates go through view?.findViewById, so they do nothing once the view is gone. Calls
 * through requireView() throw in that case instead.
 */
class GoldDrawFragment : BottomDialog() {
    /**
     * Horizontal offset added to the progress image's position, in pixels. It is set in
     * onViewCreated as half the screen width left over after the 282dp bar. For example, with a
     * 1080px-wide screen and 282dp = 846px, it is (1080 - 846) / 2 = 117.
     */
    var pblength = 0
    /**
     * Width of the progress bar in pixels (282dp). The lucky-mode timer uses it as the full travel
     * distance of the bar.
     */
    var pbleft = 0
    var info: GoldLotteryInfo? = null
    /**
     * Filled from the draw response's rewards. runWheel uses its first entry to pick the wheel
     * position, and showResult needs it to be non-null.
     */
    var luckys: List<RewardItem>? = null
    /**
     * Filled from the draw response's luckyRewards and only passed on to ResultFragment.
     */
    var result: List<RewardItem>? = null
    /**
     * True while setMode has the lucky-mode countdown running. gogogo checks it so that a draw
     * response does not restart the timer.
     */
    var isLuckyMode = false
    var countDownTimer: CountDownTimer? = null
    /**
     * Count of the draw in progress. runWheel compares it with the ResultFragment type constants,
     * and showResult passes it on.
     */
    var type: Int = ResultFragment.type_5

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
        }
    }

    /**
     * EventBus handler delivered on the main thread. It reloads the lottery info only for
     * broadcast type 18, and only while start5 is enabled. start5 is disabled from gogogo until
     * showResult or onFailure, so no reload happens while a draw is running.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveBroadcast(notify: BroadcastNotify) {
        if (notify.broadcastType == 18) {
            Logger.debug("==onReceiveBroadcast== type: 18")
            val start5 = view?.findViewById<LinearLayout>(R.id.start5)
            if (start5 != null) {
                if (start5.isEnabled) {
                    loadData()
                }
            }

        }
    }


    override fun bindMessages(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_draw
    }


    /**
     * Fixed dialog height of 403dp, converted to pixels.
     */
    override fun getHeight(): Int {
        return ResourceUtils.dpToPx(403f)
    }

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    /**
     * The fetch is only started here. pbleft and pblength are set right after it, and setMode and
     * the countdown read both of them when they place the progress bar.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadData()
        setupListener()

        pbleft = ResourceUtils.dpToPx(282f)
        pblength = (FloatingEnv.ScreenUtils.getScreenWidth(activity) - pbleft) / 2
    }


    /**
     * Each menu entry opens its own dialog through childFragmentManager, so those dialogs are
     * nested inside this one. The three start buttons map to indexes 0, 1 and 2 of
     * info.lotteryTimes and do nothing until loadData has set info.
     */
    private fun setupListener() {

        val rank = requireView().findViewById<ImageView>(R.id.rank)
        rank.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val fragment = RankFragment.newInstance()
                fragment.show(childFragmentManager, "RankFragment")
            }
        })

        val record = requireView().findViewById<ImageView>(R.id.record)
        record.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val fragment = RecodFragment.newInstance()
                fragment.show(childFragmentManager, "RecodFragment")
            }
        })

        val rule = requireView().findViewById<ImageView>(R.id.rule)
        rule.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val fragment = ActRuleFragment.newInstance()
                fragment.show(childFragmentManager, "ActRuleFragment")
            }
        })

        val prize_pool = requireView().findViewById<LinearLayout>(R.id.prize_pool)
        prize_pool.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val fragment = PrizePoolFragment.newInstance()
                fragment.show(childFragmentManager, "PrizePoolFragment")
            }
        })

        val act = requireView().findViewById<LinearLayout>(R.id.act)
        act.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val fragment = ActivityFragment.newInstance()
                fragment.show(childFragmentManager, "ActivityFragment")
            }
        })

        val shop = requireView().findViewById<LinearLayout>(R.id.shop)
        shop.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val fragment = ShopFragment.newInstance()
                fragment.show(childFragmentManager, "ShopFragment")
            }
        })

        val fire_value = requireView().findViewById<LinearLayout>(R.id.fire_value)
        fire_value.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val fragment = FireValueFragment.newInstance()
                fragment.show(childFragmentManager, "FireValueFragment")
            }
        })

        val start5 = requireView().findViewById<LinearLayout>(R.id.start5)
        if (start5 != null) {
            start5.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Index 0 of lotteryTimes is the count sent for the first start button. A null
                    // entry skips the draw.
                    if (info != null)
                        if (info!!.lotteryTimes != null) {
                            info!!.lotteryTimes?.get(0)?.let { gogogo(it) }
                        }
                }
            })
        }

        val start50 = requireView().findViewById<LinearLayout>(R.id.start50)
        if (start50 != null) {
            start50.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (info != null)
                        if (info!!.lotteryTimes != null) {
                            // Second start button, using index 1 of lotteryTimes.
                            info!!.lotteryTimes?.get(1)?.let { gogogo(it) }
                        }
                }
            })
        }

        val start500 = requireView().findViewById<LinearLayout>(R.id.start500)
        if (start500 != null) {
            start500.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (info != null)
                        if (info!!.lotteryTimes != null) {
                            // Third start button, using index 2 of lotteryTimes.
                            info!!.lotteryTimes?.get(2)?.let { gogogo(it) }
                        }
                }
            })
        }

        // Toggles the tips panel. The tipsclick overlay grows to MATCH_PARENT while the tips show,
        // so a tap anywhere hides them. It shrinks to height 0 when they hide, so it stops
        // covering the screen.
        val helpimg = requireView().findViewById<ImageView>(R.id.help)
        if (helpimg != null) {
            helpimg.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val tips = requireView().findViewById<PowerTextView>(R.id.tips)

                    if (tips.visibility == View.VISIBLE) {
                        // Hiding from the help icon clears the overlay's listener and height
                        // together with the tips.
                        tips.setVisibility(View.GONE)

                        val tipsclick = requireView().findViewById<FrameLayout>(R.id.tipsclick)
                        tipsclick.setVisibility(View.GONE)
                        requireView().findViewById<FrameLayout>(R.id.tipsclick)
                            .setOnClickListener(null);
                        requireView().findViewById<FrameLayout>(R.id.tipsclick).layoutParams.height =
                            0
                    } else {
                        requireView().findViewById<PowerTextView>(R.id.tips)
                            .setVisibility(View.VISIBLE)
                        requireView().findViewById<FrameLayout>(R.id.tipsclick).layoutParams.height =
                            ViewGroup.LayoutParams.MATCH_PARENT
                        requireView().findViewById<FrameLayout>(R.id.tipsclick)
                            .setVisibility(View.VISIBLE)
                        requireView().findViewById<FrameLayout>(R.id.tipsclick)
                            .setOnClickListener(object : View.OnClickListener {
                                // A tap on the overlay hides the tips and shrinks the overlay. It
                                // leaves the overlay's visibility as it is.
                                override fun onClick(v: View) {
                                    requireView().findViewById<PowerTextView>(R.id.tips)
                                        .setVisibility(View.GONE)

                                    requireView().findViewById<FrameLayout>(R.id.tipsclick)
                                        .setOnClickListener(null)
                                    requireView().findViewById<FrameLayout>(R.id.tipsclick).layoutParams.height =
                                        0
                                }
                            })
                    }
                }
            })
        }

        // The skip setting is read from AppState, not from this fragment. The icon therefore shows
        // whatever value was set before this dialog opened.
        if (AppState.skipFlagA.get()) {
            requireView().findViewById<ImageView>(R.id.skip)?.setImageResource(R.drawable.llskip)
        }else{
            requireView().findViewById<ImageView>(R.id.skip)?.setImageResource(R.drawable.llunskip)

        }
        val skip_parent = requireView().findViewById<LinearLayout>(R.id.skip_parent)
            // Flips the shared skip flag and swaps the icon to match. runWheel reads the flag on
            // the next draw.
            skip_parent.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (AppState.skipFlagA.get()) {
                    AppState.skipFlagA.set(false)
                    requireView().findViewById<ImageView>(R.id.skip)?.setImageResource(R.drawable.llunskip)
                }else{
                    AppState.skipFlagA.set(true)
                    requireView().findViewById<ImageView>(R.id.skip)?.setImageResource(R.drawable.llskip)
                }
            }
        })
    }

    /**
     * Starts a draw of the given count. That count also becomes type, so the lotteryTimes values
     * must match ResultFragment.type_5, type50 and type500 for runWheel to pick an animation. All
     * start buttons stay disabled until showResult or onFailure re-enables them.
     */
    fun gogogo(times: Int) {
        type = times
        enableStart(false)
        // On success, the response replaces luckys and result before runWheel runs, because
        // runWheel and showResult read those fields.
        addObserver(MaiMaiAgent.startGD(times).subscribeWith(object :
            HttpResponseObserver<HttpResponse<GoldLotteryInfo>>() {
            override fun onSuccess(t: HttpResponse<GoldLotteryInfo>?) {
                if (t != null) {
                    val data = t.data
                    if (data != null) {
                        luckys = data.rewards
                        result = data.luckyRewards
                        // While lucky mode is on, setMode is skipped because it would call
                        // startCount and restart the countdown. setGold and setupBcView still
                        // refresh the balances and the ticker.
                        if (!isLuckyMode) {
                            setMode(data)
                        }
                        setGold(data)
                        runWheel()
                        setupBcView(data)
                    }
                }
            }

            // Error 11000 opens the recharge dialog. Any other error shows the server's message
            // when showServerMsg() handles it, or a generic toast when it does not.
            override fun onFailure(exception: BaseException?) {
                if (exception != null) {
                    // 11000: 金币不足，提示充值
                    if (exception.getmErrCode() == 11000) {
                        PTPowerDialog.builder(mActivity)
                            .content(R.string.insufficient_golds_recharge_now)
                            .cancel(R.string.cancel)
                            .sure(R.string.recharge, object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    sendMessage(OpenRechargeEvent())
                                }
                            })
                            .show()
                    } else if (!exception.showServerMsg()) {
                        ToastUtils.showShort(R.string.failed)
                    }
                }
                // Runs for every failure, including a null exception, so the start buttons never
                // stay locked after a failed request.
                enableStart(true)
            }

        }))
    }

    /**
     * With skip on, the result opens at once. Otherwise the wheel animates first, and showResult
     * runs from the last animation callback. pos is the index of the first won reward in
     * info.rewards. For example, with rewards [A, B, C, D] and luckys starting with C, pos is 2.
     */
    private fun runWheel() {
        if (AppState.skipFlagA.get()) {
            showResult()
            enableStart(true)
        } else {

            if (!luckys?.isEmpty()!! && info != null) {

                var id = luckys?.get(0)
                var pos = 0
                if (info?.rewards != null) {
                    // indexOf compares entries by equals, so the RewardItem from the draw response
                    // must match its entry in the list from loadData.
                    pos = info?.rewards!!.indexOf(id)
                }

                // Single draw: spins to pos, then marks only that one slot before showing the
                // result.
                if (type == ResultFragment.type_5) {
                    val wheel = view?.findViewById<WheelView>(R.id.wheel_view)

                    if (wheel != null) {

                        // The callbacks look up the wheel again because the view may have been
                        // destroyed while it was spinning.
                        wheel.spinTo(pos, object : WheelView.OnEndListener {
                            override fun onEnd() {
                                // Anonymous ArrayList subclass whose init block puts pos in,
                                // giving the one-element list [pos].
                                val it = object : ArrayList<Int>() {
                                    init {
                                        add(pos)
                                    }
                                }
                                val wheel = view?.findViewById<WheelView>(R.id.wheel_view)
                                if (wheel != null) {
                                    wheel.markResults(it, object : WheelView.OnEndListener {
                                        override fun onEnd() {
                                            showResult()
                                        }
                                    })
                                }
                            }
                        })
                    }
                } else if (type == ResultFragment.type_50) {
                    // Multi draw: spins to pos, then marks every slot on the wheel.
                    requireView().findViewById<WheelView>(R.id.wheel_view)
                        .spinMultiTo(pos, object : WheelView.OnEndListener {
                            override fun onEnd() {

                                // Collects every index of info.rewards, so an 8-reward wheel
                                // passes [0, 1, ..., 7] to markMultiResults.
                                val it = object : ArrayList<Int>() {
                                    init {
                                        if (info?.rewards != null) {
                                            for (item in info?.rewards!!.withIndex()) {
                                                item.let {
                                                    add(it.index)
                                                }
                                            }
                                        }
                                    }
                                }
                                val wheel = view?.findViewById<WheelView>(R.id.wheel_view)
                                if (wheel != null) {
                                    wheel.markMultiResults(it, object : WheelView.OnEndListener {
                                        override fun onEnd() {
                                            showResult()
                                        }
                                    })
                                }
                            }
                        })

                } else if (type == ResultFragment.type_500) {
                    // Same spin and mark-all sequence as the multi draw, with a glow effect added
                    // on the faguang image before the result opens.
                    requireView().findViewById<WheelView>(R.id.wheel_view)
                        .spinMultiTo(pos, object : WheelView.OnEndListener {
                            override fun onEnd() {

                                val it = object : ArrayList<Int>() {
                                    init {
                                        if (info?.rewards != null) {
                                            for (item in info?.rewards!!.withIndex()) {
                                                item.let {
                                                    add(it.index)
                                                }
                                            }
                                        }
                                    }
                                }
                                val wheel = view?.findViewById<WheelView>(R.id.wheel_view)
                                if (wheel != null) {
                                    wheel.markMultiResults(it, object : WheelView.OnEndListener {
                                        override fun onEnd() {

                                            // 使用 ObjectAnimator 制作发光动画效果
                                            val scaleX = ObjectAnimator.ofFloat(
                                                view?.findViewById<ImageView>(R.id.faguang),
                                                "scaleX", 0f, 1f
                                            )
                                            scaleX.duration = 250 // 动画时长
                                            scaleX.interpolator =
                                                DecelerateInterpolator()
                                            scaleX.start()

                                            val scaleY = ObjectAnimator.ofFloat(
                                                view?.findViewById<ImageView>(R.id.faguang),
                                                "scaleY", 0f, 1f
                                            )
                                            scaleY.duration = 250 // 动画时长
                                            scaleY.interpolator =
                                                DecelerateInterpolator()
                                            scaleY.start()

                                            // Alpha rises from 0 to 1 and falls back to 0 over 500
                                            // ms, while the scale grows from 0 to 1 in the first
                                            // 250 ms.
                                            val alpha = ObjectAnimator.ofFloat(
                                                view?.findViewById<ImageView>(R.id.faguang),
                                                "alpha", 0f, 1f, 0f
                                            )
                                            alpha.duration = 500 // 动画时长
                                            alpha.interpolator =
                                                DecelerateInterpolator()
                                            alpha.start()
                                            val wheel =
                                                view?.findViewById<WheelView>(R.id.wheel_view)
                                            if (wheel != null) {
                                                // The 500 ms delay matches the alpha animation, so
                                                // the result opens just as the glow fades out.
                                                wheel.postDelayed(object : Runnable {
                                                    override fun run() {
                                                        showResult()
                                                    }
                                                }, 500)
                                            }
                                        }
                                    })
                                }
                            }
                        })

                }
            }
        }
    }

    /**
     * Re-enables the start buttons before anything else. ResultFragment opens only when luckys is
     * set and the fragment is still attached. showAllowingStateLoss lets it open even after the
     * fragment's state has been saved.
     */
    private fun showResult() {
        enableStart(true)

        if (luckys != null) {
            if (context != null) {
                ResultFragment.newInstance(type, info, luckys, result)
                    .showAllowingStateLoss(childFragmentManager, "ResultFragment")
            }
        }
    }

    /**
     * Each button is looked up separately and skipped when missing, so this does nothing after the
     * view is destroyed.
     */
    private fun enableStart(b: Boolean) {
        val start5 = view?.findViewById<LinearLayout>(R.id.start5)
        if (start5 != null) {
            start5.setEnabled(b)
        }

        val start50 = view?.findViewById<LinearLayout>(R.id.start50)
        if (start50 != null) {
            start50.setEnabled(b)
        }

        val start500 = view?.findViewById<LinearLayout>(R.id.start500)
        if (start500 != null) {
            start500.setEnabled(b)
        }
    }

    /**
     * BitmapDrawable that draws the drawable it holds instead of a bitmap of its own. It draws
     * nothing while drawable is null.
     */
    inner class MyDrawableWrapper : BitmapDrawable() {
        var drawable: Drawable? = null
        override fun draw(canvas: Canvas) {
            if (drawable != null) {
                if (drawable != null) {
                    drawable!!.draw(canvas)
                }
            }
        }
    }

    /**
     * loadData is the only place that assigns info. It assigns info before calling the setup
     * methods, because setButton reads the field rather than its argument. A failed fetch is only
     * logged, so the previous info and views stay as they were.
     */
    private fun loadData() {
        addObserver(MaiMaiAgent.fetchGDInfo().subscribeWith(object :
            HttpResponseObserver<HttpResponse<GoldLotteryInfo>>() {
            override fun onSuccess(t: HttpResponse<GoldLotteryInfo>?) {
                Logger.debug("GoldLotteryInfo: %s", t)
                if (t != null) {
                    val data = t.data
                    if (data != null) {
                        info = data
                        setupWheel(data)
                        setMode(data)
                        setGold(data)
                        setTicketPrice(data)

                        setupBcView(data)

                        setTips(data)

                        setButton(data)
                    }
                }
            }

            override fun onFailure(exception: BaseException?) {
                Logger.debug(exception, "GoldLotteryInfo: onFailure")
            }

        }))
    }

    /**
     * Only the first three lotteryTimes entries get labels, and any further entries are ignored.
     * Each label reads the Draw_ string plus the count, and its cost is count times lotteryPrice.
     * For example, a count of 10 at price 20 shows "200".
     */
    private fun setButton(data: GoldLotteryInfo) {
        if (info != null) {
            // 单价缺省时按 5 计算
            info?.lotteryTimes?.withIndex()?.forEach {
                if (it.index == 0) {
                    view?.findViewById<TextView>(R.id.draw_1)
                        ?.setText(ResourceUtils.getString(R.string.Draw_) + it.value)
                    view?.findViewById<TextView>(R.id.draw1)
                        ?.setText("" + it.value * (info?.lotteryPrice ?: 5))
                } else if (it.index == 1) {
                    view?.findViewById<TextView>(R.id.draw_2)
                        ?.setText(ResourceUtils.getString(R.string.Draw_) + it.value)
                    view?.findViewById<TextView>(R.id.draw10)
                        ?.setText("" + it.value * (info?.lotteryPrice ?: 5))
                } else if (it.index == 2) {
                    view?.findViewById<TextView>(R.id.draw_3)
                        ?.setText(ResourceUtils.getString(R.string.Draw_) + it.value)
                    view?.findViewById<TextView>(R.id.draw100)
                        ?.setText("" + it.value * (info?.lotteryPrice ?: 5))
                }
            }
        }
    }


    /**
     * pbw has the same 282dp value as pbleft. In lucky mode the bar is fully shown and the
     * countdown starts. Otherwise the bar is shifted left by the share of score still missing. For
     * example, with pbw = 846px, score 30 and max 100, D = 846 × 0.7 = 592.2, so the bar moves
     * 592.2px left.
     */
    fun setMode(data: GoldLotteryInfo) {

        val pbw = ResourceUtils.dpToPx(282f)
        if (data.luckyMode) {
            view?.findViewById<TextView>(R.id.luckyMode_text)
                ?.setText(ResourceUtils.getString(R.string.Double_reward_))
            view?.findViewById<TextView>(R.id.luckyMode_text)
                ?.setTextColor(Color.parseColor("#FFFFF8C0"))
            view?.findViewById<TextView>(R.id.luckyMode_text)?.getPaint()?.setFakeBoldText(true)
            view?.findViewById<TextView>(R.id.luckyMode_text)
                ?.setShadowLayer(3f, 0f, 1f, Color.parseColor("#FF3F0044"))

            view?.findViewById<ImageView>(R.id.luckyMode_icon)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.luckyMode_time)?.visibility = View.VISIBLE

            // startCount cancels any running timer first, so calling setMode again in lucky mode
            // restarts the countdown from luckySeconds.
            startCount(data)

            view?.findViewById<ImageView>(R.id.progress_bar)?.setTranslationX(0f)
            view?.findViewById<ImageView>(R.id.progress_bar_img)
                ?.setTranslationX((pblength + pbleft).toFloat())

            GlideUtils.loadSvgaAnimated(
                activity,
                view?.findViewById<ImageView>(R.id.progress_bar_img),
                "glodLucky.svga"
            )
            view?.findViewById<ImageView>(R.id.progress_bar_img)?.visibility = View.VISIBLE
            // isLuckyMode is set only after the timer has started.
            isLuckyMode = true
        } else {
            isLuckyMode = false
            view?.findViewById<TextView>(R.id.luckyMode_text)
                ?.setText("" + data.lotteryScore + "/" + data.maxLotteryScore)
            view?.findViewById<ImageView>(R.id.luckyMode_icon)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.luckyMode_time)?.visibility = View.GONE
            val D =
                pbw * ((1f - (data.lotteryScore.toFloat() / data.maxLotteryScore)))
            view?.findViewById<ImageView>(R.id.progress_bar)?.setTranslationX(-D)
            // The progress image follows the bar's end. With the 592.2px example and pblength 117,
            // pbleft 846, it sits at 117 + 846 - 592.2 = 370.8px.
            view?.findViewById<ImageView>(R.id.progress_bar_img)?.setTranslationX(
                pblength + (pbleft + (view?.findViewById<ImageView>(R.id.progress_bar)
                    ?.translationX ?: 0f))
            )
            view?.findViewById<ImageView>(R.id.progress_bar_img)?.visibility = View.INVISIBLE
            view?.findViewById<TextView>(R.id.luckyMode_text)
                ?.setTextColor(Color.parseColor("#fffff0f3"))
            view?.findViewById<TextView>(R.id.luckyMode_text)?.getPaint()?.setFakeBoldText(
                false
            )
            view?.findViewById<TextView>(R.id.luckyMode_text)
                ?.setShadowLayer(0f, 0f, 1f, Color.parseColor("#fffff0f3"))

            GlideUtils.loadSvgaAnimated(
                activity,
                view?.findViewById<ImageView>(R.id.progress_bar_img),
                "glodLucky.svga"
            )
        }
    }

    /**
     * The ticket rows (yuanp1, yuanp) show only when enabledTicket is true. Both balances are
     * updated either way.
     */
    fun setGold(data: GoldLotteryInfo) {
        view?.findViewById<TextView>(R.id.yuan)?.setText("" + data.ticketBalance)
        view?.findViewById<TextView>(R.id.gold)?.setText("" + data.goldBalance)

        if (data.enabledTicket) {
            requireView().findViewById<LinearLayout>(R.id.yuanp1).setVisibility(View.VISIBLE)
            requireView().findViewById<LinearLayout>(R.id.yuanp).setVisibility(View.VISIBLE)
        } else {
            requireView().findViewById<LinearLayout>(R.id.yuanp1).setVisibility(View.GONE)
            requireView().findViewById<LinearLayout>(R.id.yuanp).setVisibility(View.GONE)
        }
    }

    fun setTicketPrice(data: GoldLotteryInfo) {
        view?.findViewById<TextView>(R.id.pergold)?.setText("" + data.ticketPrice)

    }

    /**
     * Only one timer runs at a time. It lasts luckySeconds × 1000 ms and ticks every 100 ms. All
     * of its view updates go through view?, so after the view is gone the ticks update nothing
     * until onDestroy cancels the timer.
     */
    fun startCount(data: GoldLotteryInfo) {
        if (countDownTimer != null) {
            countDownTimer?.cancel()
        }
        countDownTimer = object : CountDownTimer(data.luckySeconds * 1000L, 100L) {
            override fun onFinish() {
                // This changes the GoldLotteryInfo that was passed in, which is info when the call
                // comes from loadData. setMode then takes the normal branch and redraws the bar
                // from the score.
                data.luckyMode = false
                setMode(data)
                view?.findViewById<ImageView>(R.id.progress_bar_img)?.visibility =
                    View.INVISIBLE
                view?.findViewById<TextView>(R.id.luckyMode_text)
                    ?.setTextColor(Color.parseColor("#fffff0f3"))
                view?.findViewById<TextView>(R.id.luckyMode_text)?.getPaint()
                    ?.setFakeBoldText(
                        false
                    )
                view?.findViewById<TextView>(R.id.luckyMode_text)
                    ?.setShadowLayer(0f, 0f, 1f, Color.parseColor("#fffff0f3"))
                isLuckyMode = false
            }

            override fun onTick(millisUntilFinished: Long) {
                // Formats the remaining milliseconds as the seconds field of a UTC time. For
                // example, 12,300 ms left shows as "12s".
                val sec = DateTimeUtils.formatMillisInZone(
                    millisUntilFinished, "ss", DateTimeUtils.UTC_ZONE
                )
                view?.findViewById<TextView>(R.id.luckyMode_time)?.setText("" + sec + "s")
                view?.findViewById<ImageView>(R.id.progress_bar_img)?.visibility =
                    View.VISIBLE

                // L is the remaining fraction of animateSeconds. For example, with animateSeconds
                // 10 and 4,000 ms left, L = 0.4, so the bar shifts -(0.6 × pbleft) and the image
                // follows its end.
                var L = millisUntilFinished.toFloat() / (data.animateSeconds * 1000)
                val pb = view?.findViewById<ImageView>(R.id.progress_bar)
                pb?.setTranslationX(-((1f - L) * pbleft))
                view?.findViewById<ImageView>(R.id.progress_bar_img)?.setTranslationX(
                    pblength + (pbleft + (pb?.translationX
                        ?: 0f))
                )
            }
        }
        countDownTimer?.start()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The countdown is cancelled only here, not in onDestroyView.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (countDownTimer != null) {
            countDownTimer?.cancel()
        }
    }

    /**
     * Wraps animateSeconds in a colored font tag, puts it into the lucky_tips string and renders
     * the result as HTML.
     */
    private fun setTips(data: GoldLotteryInfo) {
        val html = getString(R.string.lucky_tips, "<font color='#FD76A3'>" + data.animateSeconds + "</font>")
        requireView().findViewById<PowerTextView>(R.id.tips).setText(Html.fromHtml(html))
    }

    /**
     * The local data shadows the parameter and holds the luckyNotice list. buildText turns that
     * list into the HTML shown by the marquee.
     */
    private fun setupBcView(data: GoldLotteryInfo) {
        val data = data.luckyNotice
        var bc = buildText(data)
        var bcview = view?.findViewById<MarqueTextView>(R.id.bcview)
        bcview?.setHtml(bc)
    }

    /**
     * Works on a copy, so the response's list is never changed. An empty list gives "". Each
     * notice becomes an HTML-escaped nickname, the reward count and name, and an inline image of
     * the reward, followed by spacing.
     */
    private fun buildText(data: List<LuckyNotice>): String {
        var html = ""

        var it = object : ArrayList<LuckyNotice>() {
            init {
                addAll(data)
            }
        }

        if (data.size == 0) {
            return ""
        }
        // 少于 4 条时再重复追加 4 遍
        if (data.size < 4) {
            it.addAll(data)
            it.addAll(data)
            it.addAll(data)
            it.addAll(data)
        }

        it.forEach {
            var nickname = it.nickname?.let { name -> TextUtils.htmlEncode(name) }
            nickname = "   @" + nickname + " "

            var reward = ResourceUtils.getString(R.string.tasks_get) + " " + it.reward.num + " " +
                    it.reward.rewardName + " "

            var out = "<font color='#FFD5BD'>" + nickname + "</font>" +
                    "<font color='#FFFFFF'>" + reward + "</font>" +
                    "<img src='" + it.reward.img + "' style='vertical-align: middle;'/>" +
                    " &emsp &emsp "

            html += out
        }
        return html
    }

    /**
     * Builds the rare labels, the counts and the image slots in info.rewards order. WheelView slot
     * i therefore matches reward i, which runWheel's indexOf and the detail clicks both depend on.
     * The parameter shadows the field, and when called from loadData both hold the same object.
     */
    private fun setupWheel(info: GoldLotteryInfo) {
        val nums = ArrayList<String>()
        val rares = ArrayList<String>()
        // A rare reward gets the lucky label and any other reward gets "". Every reward's count is
        // shown as "x" plus its number.
        info.rewards.withIndex()?.forEach {
            if (it.value.rare) {
                val luckyLabel = ResourceUtils.getString(R.string.lucky)
                rares.add(luckyLabel)
            } else {
                rares.add("")
            }
            nums.add("x" + it.value.reward.num)

            val wheel = view?.findViewById<WheelView>(R.id.wheel_view)

            if (wheel != null) {
                // Slots that getItemImage returns null for are skipped. The others load the
                // reward's image.
                wheel.getItemImage(it.index)?.let { it1 ->
                    GlideUtils.loadImage(
                        activity, it1, it.value.reward.img
                    )
                }
            }
        }
        view?.findViewById<WheelView>(R.id.wheel_view)?.setRares(rares)
        view?.findViewById<WheelView>(R.id.wheel_view)?.setNum(nums)

        val wheel = view?.findViewById<WheelView>(R.id.wheel_view)
        if (wheel != null) {
            // Clicking wheel image i opens ItemDetailDialog for info.rewards[i].
            wheel.imgs?.withIndex()?.forEach {
                it.value.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (info.rewards != null) {
                            if (info.rewards[it.index] != null) {
                                ItemDetailDialog.create(
                                    info.rewards[it.index]!!
                                ).showAllowingStateLoss(
                                    childFragmentManager, "ItemDetailDialog"
                                )
                            }
                        }
                    }
                })
            }
        }


    }

    /**
     * Sets an empty argument Bundle, so arguments is non-null in onCreate.
     */
    companion object {
        @JvmStatic
        fun newInstance(): GoldDrawFragment {
            val fragment = GoldDrawFragment()
            val args = Bundle()
            fragment.setArguments(args)
            return fragment
        }
    }
}
