/*
 * Shows a jackpot bottom dialog: once the view exists it fetches the jackpot and fills the pool
 * amount, participant count, ticket line and per-type card counts, then starts a countdown that
 * rewrites the time label once per second. The combine button sends a request and, on success,
 * re-renders through setupData with the returned jackpot, which also restarts the countdown. The
 * one countDownTimer field is shared by startCountDown, stopCountDown and onDestroy, and each
 * start cancels the previous timer so only one ticks.
 */
package com.melnotia.maimai

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.golddraw.R
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.gd.JackpotCard
import com.melnotia.maimai.net.model.gd.LotteryJackpot
import com.melnotia.maimai.utils.DateTimeUtils
import com.melnotia.maimai.utils.ToastUtils

class PrizePoolFragment: BottomDialog() {
    companion object {
        @JvmStatic
        fun newInstance(): PrizePoolFragment {
            return PrizePoolFragment().apply {
                arguments = Bundle()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    override fun getLayoutId() = R.layout.fragment_jianchi

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadData()
        requireView().findViewById<ImageView>(R.id.back_btn)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // dismissAllowingStateLoss lets the dialog close without throwing even if the
                // fragment state was already saved.
                dismissAllowingStateLoss()
            }

        });

    }

    private fun loadData() {
        MaiMaiAgent.fetchJackpot().subscribe(object : HttpResponseObserver<Any?>() {
            override fun onSuccess(value: Any?) {
                // The safe cast plus the null check on data mean a response of another shape, or
                // one without data, leaves the screen untouched.
                val rs = value as? HttpResponse<LotteryJackpot>?
                rs?.data?.let { setupData(it) }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops ticks after the fragment is destroyed.
        stopCountDown()
    }

    private fun setupData(jackpot: LotteryJackpot) {
        view?.findViewById<TextView>(R.id.count)?.setText(jackpot.amount.toString());
        // countDownTime is in seconds; startCountDown converts it to milliseconds.
        startCountDown(jackpot.countDownTime);
        view?.findViewById<TextView>(R.id.numpeople)?.setText(jackpot.participant.toString());
        view?.findViewById<TextView>(R.id.vol)?.setText(ResourceUtils.getString(R.string.My_lottery_volume) + jackpot.ticket);
        // Only card types 15 to 18 update a label and any other type is skipped; a type absent
        // from the list keeps the label's earlier text.
        jackpot.cards?.forEach {
            it as JackpotCard
            when(it.type) {
                15 -> view?.findViewById<TextView>(R.id.knum)?.setText(""+it.quantity);
                16 -> view?.findViewById<TextView>(R.id.inum)?.setText(""+it.quantity);
                17 -> view?.findViewById<TextView>(R.id.tnum)?.setText(""+it.quantity);
                18 -> view?.findViewById<TextView>(R.id.onum)?.setText(""+it.quantity);
            }
        }
        // The listener is set again on every render, replacing the previous one, so repeated
        // renders do not stack handlers.
        view?.findViewById<FrameLayout>(R.id.doVol)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                MaiMaiAgent.doCombineJackpot().subscribe(object : HttpResponseObserver<Any?>(){
                    override fun onSuccess(value: Any?) {
                        val rs = value as? HttpResponse<LotteryJackpot>?
                        rs?.data?.let {
                            // Re-rendering with the returned jackpot also restarts the countdown
                            // from the server's new value.
                            setupData(it)
                            ToastUtils.showToast(R.string.succeed);
                        }
                    }

                    override fun onFailure(e: BaseException?) {
                        // The toast appears only when the exception reports false; a null
                        // exception yields null, so no toast is shown.
                        if (e?.showServerMsg() == false) {
                            ToastUtils.showToast(R.string.something_is_wrong)
                        }
                    }
                })
            }
        });
    }

    /**
     * Milliseconds in one day, 86,400,000; the L suffix keeps the result a Long for division with
     * mills.
     */
    val oneDay = 1000 * 3600 * 24L

    var countDownTimer: CountDownTimer? = null
    private fun startCountDown(durationInSecond: Long) {
        stopCountDown()
        // With no view there is no label to update, so no timer is created.
        if (view == null) return
        countDownTimer = object : CountDownTimer(durationInSecond * 1000, 1000) {
            override fun onTick(mills: Long) {
                // The UTC clock text shows only the part below one day, and whole days are
                // prefixed: mills = 90,061,000 gives days = 1 and "1 <day> 01:01:01".
                var countdown = DateTimeUtils.formatMillisInZone(mills, "HH:mm:ss", DateTimeUtils.UTC_ZONE)
                val days = mills / oneDay;
                if (days == 1L) {
                    countdown = "1 " + ResourceUtils.getString(R.string.day) + " " + countdown;
                } else if (days > 1) {
                    countdown = days.toString()+ " " + ResourceUtils.getString(R.string.days) + " " + countdown;
                }
                view?.findViewById<TextView>(R.id.time)?.setText(countdown.toString())
            }

            // At zero nothing is reset; the label keeps its last tick's text.
            override fun onFinish() {
            }
        }
        countDownTimer?.start()
    }

    private fun stopCountDown() {
        countDownTimer?.cancel()
        // Clearing the field lets the next start and onDestroy see that no timer is running.
        countDownTimer = null
    }

}
