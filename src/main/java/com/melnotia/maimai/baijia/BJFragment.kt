/*
 * Runs a baijia betting table as a bottom dialog. onViewCreated binds the three side views and the
 * rank and record buttons, then starts separate requests for the stake options, the round state
 * and the danmaku. Each round-state answer is stored in info, refreshes the balance, history and
 * side labels, and is handed to BaijiaView. BaijiaView's state codes, handled in roundCallback,
 * open and close betting and schedule the next fetch. A bet needs a stake chosen in the coin row,
 * an open betting phase and no other bet request in flight; its answer updates info in place
 * rather than fetching the round again.
 */
package com.melnotia.maimai.baijia

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.baijia.adapter.HistoryAdapter
import com.melnotia.maimai.baijia.dialog.RankDialog
import com.melnotia.maimai.baijia.dialog.RecordDialog
import com.melnotia.maimai.baijia.view.BaijiaView
import com.melnotia.maimai.baijia.view.danmu.DanmuLayout
import com.melnotia.maimai.bj.R
import com.melnotia.maimai.browser.AppRouter
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.bj.ActivityRank
import com.melnotia.maimai.net.model.bj.BaijiaBet
import com.melnotia.maimai.net.model.bj.BaijiaConfig
import com.melnotia.maimai.net.model.bj.BaijiaInfo
import com.melnotia.maimai.net.model.bj.BaijiaUserBet
import com.melnotia.maimai.utils.Callback
import com.melnotia.maimai.utils.TextFormatUtils
import com.melnotia.maimai.utils.ToastUtils

/**
 * The baijia table, opened from the room's game menu: the player picks a stake and bets it on
 * banker, player or draw while the round takes bets; BaijiaView deals the cards and shows who won,
 * then the next round is fetched. Rank, records and the winners' danmaku are one tap away.
 */
class BJFragment : BottomDialog() {

    companion object {
        private const val TAG = "BJFragment"

        @JvmStatic
        fun newInstance(): BJFragment = BJFragment()
    }

    /**
     * Main-thread handler used only for the delayed refetch while cards are dealt; onDestroyView
     * clears it.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var baijiaView: BaijiaView? = null
    private var balanceTv: TextView? = null
    private var coinLayout: LinearLayout? = null
    private var danmuLayout: DanmuLayout? = null
    private var historyAdapter: HistoryAdapter? = null
    /**
     * Keyed by the side constant that bet() sends and that updateBets() matches against
     * userBetList; insertion order fixes the order in which labels are refreshed.
     */
    private val betViews = LinkedHashMap<Int, TextView>()
    private var info: BaijiaInfo? = null
    /**
     * Stake chosen in the coin row; it is null until a coin is tapped, and bet() does nothing
     * while it is null.
     */
    private var selectGold: Int? = null
    /**
     * Set by roundCallback: true from code 11 until code 1.
     */
    private var betting = false
    /**
     * True while a bet request is in flight, so repeated taps send only one request at a time.
     */
    private var isPost = false

    override fun getLayoutId(): Int = R.layout.fragment_bj

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        baijiaView = view.findViewById(R.id.baijia_view)
        balanceTv = view.findViewById(R.id.tv_bj_balance)
        coinLayout = view.findViewById(R.id.layout_bj_coins)
        danmuLayout = view.findViewById(R.id.layout_bj_danmu)
        betViews[BaijiaUserBet.BET_SMALL] = view.findViewById(R.id.tv_bj_banker)
        betViews[BaijiaUserBet.BET_BIG] = view.findViewById(R.id.tv_bj_player)
        betViews[BaijiaUserBet.BET_TRIPLE] = view.findViewById(R.id.tv_bj_draw)
        betViews.forEach { (side, tv) -> tv.setOnClickListener { bet(side) } }
        view.findViewById<View>(R.id.btn_bj_rank)?.setOnClickListener { RankDialog.show(childFragmentManager) }
        view.findViewById<View>(R.id.btn_bj_record)?.setOnClickListener { RecordDialog.show(childFragmentManager) }
        view.findViewById<RecyclerView>(R.id.rcv_bj_history)?.let {
            it.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            historyAdapter = HistoryAdapter()
            historyAdapter?.bindToRecyclerView(it)
        }
        // Runs before any info arrives, so each side first shows only its name.
        updateBets()
        // The three requests are independent, and their answers may arrive in any order.
        fetchConfig()
        fetchInfo()
        fetchDanmu()
    }

    private fun fetchConfig() {
        addObserver(MaiMaiAgent.baijiaConfig().subscribeWith(object : HttpResponseObserver<HttpResponse<BaijiaConfig>>() {
            override fun onSuccess(response: HttpResponse<BaijiaConfig>?) {
                showCoins(response?.data?.betGoldList)
            }
        }))
    }

    private fun fetchDanmu() {
        addObserver(MaiMaiAgent.baijiaDanmu().subscribeWith(object : HttpResponseObserver<HttpResponse<List<ActivityRank>>>() {
            override fun onSuccess(response: HttpResponse<List<ActivityRank>>?) {
                danmuLayout?.setNewInstance(response?.data)
            }
        }))
    }

    private fun fetchInfo() {
        addObserver(MaiMaiAgent.baijiaInfo().subscribeWith(object : HttpResponseObserver<HttpResponse<BaijiaInfo>>() {
            override fun onSuccess(response: HttpResponse<BaijiaInfo>?) {
                // An answer without data leaves the previous round state, balance and labels
                // untouched.
                val data = response?.data ?: return
                info = data
                balanceTv?.text = TextFormatUtils.formatGroupedNumber(data.balance ?: 0L)
                historyAdapter?.setNewInstance(data.history?.toMutableList<Any?>())
                updateBets()
                baijiaView?.setupGame(data, roundCallback)
            }

            override fun onFailure(e: BaseException?) {
                // Failure offers a retry that repeats this same fetch; cancel leaves the table as
                // it was.
                PTPowerDialog.builder(activity).content(R.string.game_error_try)
                    .cancel(R.string.cancel).sure(R.string.retry) { fetchInfo() }.show()
            }
        }))
    }

    /**
     * BaijiaView reports each state as it starts (11 betting, 22 settling, 33 dealing, 44 result)
     * and as its time runs out (1, 2, 4): then the next state is fetched. Dealing reports no end,
     * so its state is fetched again once its seconds have passed.
     */
    private val roundCallback = Callback<Int, BaijiaInfo> { code, data ->
        when (code) {
            11 -> betting = true
            1 -> {
                // Betting closes before the refetch, so bet() ignores taps made before the new
                // state arrives.
                betting = false
                fetchInfo()
            }
            2, 4 -> fetchInfo()
            // The delay is the last stored countDown in seconds plus 300 ms. A countDown of 5
            // waits 5300 ms, and a null countDown waits 300 ms.
            33 -> handler.postDelayed({ fetchInfo() }, (info?.countDown ?: 0) * 1000L + 300)
            44 -> showResult(data)
        }
    }

    private fun showResult(data: BaijiaInfo?) {
        val result = data?.result ?: return
        // Rounds whose result has join unset show no result popup.
        if (!result.join) {
            return
        }
        // The win flag passed is winAmount > 0, so a winAmount of 0 is passed as false.
        ResultFragment.newInstance(data.countDown, result.winAmount > 0, result.winAmount)
            .showAllowingStateLoss(childFragmentManager, "ResultFragment")
    }

    private fun showCoins(coins: List<Int>?) {
        val layout = coinLayout ?: return
        // Old coins are removed first, so a repeated config answer does not double the row.
        layout.removeAllViews()
        coins?.forEach { coin ->
            val tv = TextView(context)
            tv.text = coin.toString()
            tv.setPadding(24, 12, 24, 12)
            tv.setTextColor(Color.WHITE)
            tv.setOnClickListener {
                selectGold = coin
                for (i in 0 until layout.childCount) {
                    // The cast holds because this method only ever adds TextViews to the row.
                    val child = layout.getChildAt(i) as TextView
                    // Only the tapped coin turns yellow; every other coin goes back to white.
                    child.setTextColor(if (child === tv) Color.YELLOW else Color.WHITE)
                }
            }
            layout.addView(tv)
        }
    }

    /** Each side shows its name and the player's stake on it this round. */
    private fun updateBets() {
        betViews.forEach { (side, tv) ->
            val stake = info?.userBetList?.firstOrNull { it.result == side }?.amount ?: 0L
            // A side with no entry or a zero stake shows only its name. With 200 staked on that
            // side, it shows the name, a newline, then 200.
            tv.text = if (stake > 0) BaijiaUserBet.transferBet(side) + "\n" + stake else BaijiaUserBet.transferBet(side)
        }
    }

    private fun bet(side: Int) {
        // Taps outside the betting phase, or while a bet is still pending, are dropped.
        if (!betting || isPost) {
            return
        }
        // This is checked before isPost is set, so a tap with no coin chosen leaves no request
        // pending.
        val gold = selectGold ?: return
        isPost = true
        addObserver(MaiMaiAgent.baijiaBet(gold, side).subscribeWith(object : HttpResponseObserver<HttpResponse<BaijiaBet>>() {
            override fun onSuccess(response: HttpResponse<BaijiaBet>?) {
                val bet = response?.data ?: return
                val current = info ?: return
                current.balance = bet.balance
                // Copies the list, or starts a new one, so the side's entry can be added, then
                // stores it back into info.
                val bets = current.userBetList?.toMutableList() ?: ArrayList()
                // Reuses the entry for this side if there is one; otherwise it adds a new one.
                val userBet = bets.firstOrNull { it.result == side } ?: BaijiaUserBet(side).also { bets.add(it) }
                // The answered amount replaces the stored amount rather than adding to it, so the
                // label shows what the server returned for that side.
                userBet.amount = bet.amount
                current.userBetList = bets
                balanceTv?.text = TextFormatUtils.formatGroupedNumber(bet.balance ?: 0L)
                updateBets()
            }

            override fun onFailure(e: BaseException?) {
                // Error 11000 gets a recharge prompt; any other error shows its message, but only
                // when it has one.
                if (e?.getmErrCode() == 11000) {
                    PTPowerDialog.builder(activity).content(R.string.not_enough_pay)
                        .cancel(R.string.cancel)
                        .sure(R.string.recharge) { AppRouter.openRecharge(activity) }.show()
                } else if (!e?.message.isNullOrEmpty()) {
                    ToastUtils.showToast(e?.message)
                }
            }

            override fun onFinish() {
                super.onFinish()
                // Reopens bet() for the next tap once the request is finished.
                isPost = false
            }
        }))
    }

    override fun onPause() {
        super.onPause()
        danmuLayout?.pause()
    }

    override fun onResume() {
        super.onResume()
        danmuLayout?.resume()
    }

    override fun onDestroyView() {
        // Drops any pending delayed fetch so it cannot run after the view is gone.
        handler.removeCallbacksAndMessages(null)
        baijiaView?.removeCards()
        super.onDestroyView()
    }
}
