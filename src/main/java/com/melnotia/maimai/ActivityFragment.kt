/*
 * A bottom dialog that fetches the user's lottery score summary and shows it on three tabs: rules,
 * send tasks and receive tasks. When the fetch succeeds, setupData stores the response in info,
 * wires the three tab labels to selectPage, opens tab 1 and fills the rules grid. Each task tab
 * fills a five-column grid of score tiers through MyAdapterTask. Binding a tier auto-selects one
 * tile, draws that side's progress bar from length and the tier scores, and 200 ms later lists the
 * tier's rewards in a second grid through setupRecycerViewItem. Tapping a tier goes through
 * handleClick, which moves the bg marker to the tapped tile and lists its rewards.
 */
package com.melnotia.maimai

import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.ui.ScreenUtils
import com.melnotia.maimai.golddraw.R
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.gd.LotteryScoreConfigVO
import com.melnotia.maimai.net.model.gd.LotteryScoreIntro
import com.melnotia.maimai.net.model.room.Reward
import com.melnotia.maimai.ui.glide.GlideUtils

class ActivityFragment : BottomDialog() {
    /**
     * Latest fetched summary, null until loadData succeeds; the task tabs and the remaining-points
     * text do nothing while it is null.
     */
    var info: LotteryScoreIntro? = null
    /**
     * One fifth of the screen width in pixels, used as the width of one tier's slot on the
     * progress bars; e.g. a 1080 px wide screen gives 216.
     */
    var length = 0

    companion object {
        @JvmStatic
        fun newInstance(): ActivityFragment {
            // The argument bundle is empty and onCreate reads nothing from it.
            val fragment = ActivityFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun getLayoutId() = R.layout.fragment_act

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The fetch runs asynchronously, so its callback normally runs after length is set a few
        // lines below.
        loadData()


        requireView().findViewById<ImageView?>(R.id.back_btn)?.setOnClickListener {
            // Allowing state loss lets the dialog close even after its state has been saved.
            dismissAllowingStateLoss()
        }

        requireView().findViewById<TextView?>(R.id.sendgiftsend)?.setOnClickListener {
        }

        val widthScreen = ScreenUtils.getScreenWidth(this.activity)
        length = widthScreen / 5

    }

    private fun loadData() {
        // Only a response carrying non-null data reaches setupData; every other outcome is left to
        // HttpResponseObserver.
        MaiMaiAgent.fetchScore().subscribe(object : HttpResponseObserver<HttpResponse<LotteryScoreIntro>>() {
            override fun onSuccess(response: HttpResponse<LotteryScoreIntro>?) {
                response?.data?.let {
                    setupData(it)
                }
            }

        })
    }

    /**
     * Shows exactly one of the three parent views and gives the matching index label the xz
     * background and the other two wxz; any page value other than 0, 1 or 2 changes nothing.
     */
    private fun selectPage(page: Int) {
        when (page) {
            0 -> {
                requireView().findViewById<View>(R.id.sendtaskparent).visibility = View.INVISIBLE
                requireView().findViewById<View>(R.id.gettaskparent).visibility = View.INVISIBLE
                requireView().findViewById<View>(R.id.ruleparent).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.index1)
                    .setBackgroundResource(R.drawable.xz)
                requireView().findViewById<TextView>(R.id.index2)
                    .setBackgroundResource(R.drawable.wxz)
                requireView().findViewById<TextView>(R.id.index3)
                    .setBackgroundResource(R.drawable.wxz)
            }
            1 -> {
                requireView().findViewById<View>(R.id.sendtaskparent).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.gettaskparent).visibility = View.INVISIBLE
                requireView().findViewById<View>(R.id.ruleparent).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.index1)
                    .setBackgroundResource(R.drawable.wxz)
                requireView().findViewById<TextView>(R.id.index2)
                    .setBackgroundResource(R.drawable.xz)
                requireView().findViewById<TextView>(R.id.index3)
                    .setBackgroundResource(R.drawable.wxz)

                // Each visit rebuilds the tier grid with a new adapter, so the auto-selection and
                // the progress bar are worked out again from info.
                info?.let { setupSendTask(it) }

            }
            2 -> {
                requireView().findViewById<View>(R.id.sendtaskparent).visibility = View.INVISIBLE
                requireView().findViewById<View>(R.id.gettaskparent).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.ruleparent).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.index1)
                    .setBackgroundResource(R.drawable.wxz)
                requireView().findViewById<TextView>(R.id.index2)
                    .setBackgroundResource(R.drawable.wxz)
                requireView().findViewById<TextView>(R.id.index3)
                    .setBackgroundResource(R.drawable.xz)

                info?.let { setupGetTask(it) }

            }

        }
    }

    //展示Gift
    fun setupRecycerView(data: List<Reward>) {
        // Builds a new three-column adapter on every call, replacing whatever the rules grid
        // showed before.
        val adapter = MyAdapter()
        val layoutManager = GridLayoutManager(context, 3)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        adapter.setNewInstance(data.toMutableList())
    }

    private fun setupData(info: LotteryScoreIntro) {
        this.info = info
        // The tab labels get listeners only here, so tapping them before the data arrives does
        // nothing.
        requireView().findViewById<TextView>(R.id.index1).setOnClickListener { selectPage(0) }
        requireView().findViewById<TextView>(R.id.index2).setOnClickListener {
            selectPage(1)
        }
        requireView().findViewById<TextView>(R.id.index3).setOnClickListener {
            selectPage(2)
        }
        // Opens the send tab first, which also builds that tab's tier grid.
        selectPage(1)
        setupRules(info)
    }

    private fun setupGetTask(info: LotteryScoreIntro) {
        // Concatenating with an empty string turns the score into its plain text form.
        requireView().findViewById<TextView?>(R.id.getscore)?.text = "" + info.receiverScore
        info?.receiverConfigs?.let {
            // Type 1 marks the receiver side, whose tiers are shown in recycler_view_get and whose
            // rewards go to gift_get.
            setupRecycerView(it, requireView().findViewById(R.id.recycler_view_get), 1)

        }
    }

    private fun setupSendTask(info: LotteryScoreIntro) {
        requireView().findViewById<TextView?>(R.id.sendscore)?.text = "" + info.supporterScore
        info?.supporterConfigs?.let {
            // Type 2 marks the supporter side; MyAdapterTask treats any type other than 1 this
            // way.
            setupRecycerView(it, requireView().findViewById(R.id.recycler_view_send), 2)
        }

    }

    private fun setupRules(info: LotteryScoreIntro) {
        // Joins the rule articles with a blank line between each pair and none after the last;
        // e.g. ["A", "B", "C"] becomes "A\n\nB\n\nC".
        var ruletext = ""
        info?.rule?.articles?.let {
            it.forEachIndexed { index, it ->
                if (index == info.rule.articles.size - 1) {
                    ruletext += it
                } else {
                    ruletext += it + "\n\n"

                }
            }
        }

        requireView().findViewById<TextView?>(R.id.rule_text)?.text = ruletext
        // An empty gift title keeps whatever text the layout already shows.
        if (!TextUtils.isEmpty(info.rule.giftTitles)) {
            requireView().findViewById<TextView?>(R.id.rule_title)?.text = info.rule.giftTitles
        }
        // Calls the one-argument overload, which fills the rules grid with the rule gifts.
        setupRecycerView(info.rule.gifts)


    }


    /**
     * The type given to MyAdapterTask decides which views its tiles drive: 1 drives the get side,
     * anything else the send side.
     */
    fun setupRecycerView(data: List<LotteryScoreConfigVO>, rv: RecyclerView, type: Int) {
        val adapter = MyAdapterTask(type)
        rv.layoutManager = GridLayoutManager(context, 5)
        adapter.bindToRecyclerView(rv)
        adapter.setNewInstance(data.toMutableList())
    }

    /**
     * Runs from convert on every bind and replaces the item view's earlier click listener, so the
     * listener always refers to the tier currently bound to that view.
     */
    private fun handleClick(adapter: MyAdapterTask, holder: BaseViewHolder?, item: LotteryScoreConfigVO) {
        holder?.itemView?.apply {
            setOnClickListener {
                if (adapter.type == 1) {
                    // Hides the bg marker on the grid's attached children before showing it on the
                    // tapped tile, so that only one tile looks selected.
                    requireView().findViewById<RecyclerView>(R.id.recycler_view_get).run {
                        for (i in 0..childCount) {
                            requireView().findViewById<RecyclerView?>(R.id.recycler_view_get)
                                ?.getChildAt(i)?.findViewById<View?>(R.id.bg)?.visibility = View.GONE
                        }
                    }
                    it.findViewById<View?>(R.id.bg)?.visibility = View.VISIBLE
                    setupRecycerViewItem(adapter.type, item, requireView().findViewById(R.id.gift_get))
                } else {
                    requireView().findViewById<RecyclerView>(R.id.recycler_view_send).run {
                        for (i in 0..childCount) {
                            requireView().findViewById<RecyclerView?>(R.id.recycler_view_send)
                                ?.getChildAt(i)?.findViewById<View?>(R.id.bg)?.visibility = View.GONE
                        }
                    }
                    it.findViewById<View?>(R.id.bg)?.visibility = View.VISIBLE
                    setupRecycerViewItem(adapter.type, item, requireView().findViewById(R.id.gift_send))
                }

            }
        }
    }

    fun setupRecycerViewItem(type: Int, data: LotteryScoreConfigVO, recycler_view: RecyclerView) {
        // A tier with no rewards returns at once, leaving the previous reward grid and
        // remaining-points text as they were.
        if (data.rewards.size < 1) {
            return
        }
        if (type == 1) {
            info?.let {
                // Points still needed, clamped at zero; e.g. a tier score of 500 and a user score
                // of 320 give 180, shown in #FFD88A before the points_ava text.
                var chayi = data.score - it.receiverScore
                if (chayi < 0) {
                    chayi = 0
                }
                requireView().findViewById<TextView?>(R.id.getrest)?.text =
                    Html.fromHtml("<font color='#FFD88A'>" + chayi + "</font>" + " " + ResourceUtils.getString(R.string.points_ava))

                // Once the tier has been received, the remaining-points text is hidden.
                if (data.received) {
                    requireView().findViewById<TextView?>(R.id.getrest)?.visibility = View.GONE
                } else {
                    requireView().findViewById<TextView?>(R.id.getrest)?.visibility = View.VISIBLE
                }
            }


        } else {
            info?.let {
                var chayi = data.score - it.supporterScore
                if (chayi < 0) {
                    chayi = 0
                }
                requireView().findViewById<TextView?>(R.id.sendrest)?.text =
                    Html.fromHtml("<font color='#FFD88A'>" + chayi + "</font>" + " " + ResourceUtils.getString(R.string.points_ava))

                if (data.received) {
                    requireView().findViewById<TextView?>(R.id.sendrest)?.visibility = View.GONE
                } else {
                    requireView().findViewById<TextView?>(R.id.sendrest)?.visibility = View.VISIBLE
                }
            }
        }


        // The adapter keeps the tier so it can relabel rewards that have already been received.
        val adapter = MyAdapterTaskItem(data)
        // At most four columns: two rewards give two columns, six rewards give four.
        val spancount =
            if (data.rewards.size < 4) {
                data.rewards.size
            } else {
                4
            }
        recycler_view.layoutManager = GridLayoutManager(context, spancount)
        adapter.bindToRecyclerView(recycler_view)
        adapter.setNewInstance(data.rewards)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    inner class MyAdapter : PTBaseAdapter<Reward, BaseViewHolder>(R.layout.fragment_act_rule_item) {
        override fun convert(helper: BaseViewHolder?, item: Reward) {
            // Each rule gift shows its image, loaded through GlideUtils, and its name.
            GlideUtils.loadView(context, helper?.getViewOrNull(R.id.img), item.img)
            helper?.setText(R.id.name, item.rewardName)
        }
    }


    inner class MyAdapterTask : PTBaseAdapter<LotteryScoreConfigVO, BaseViewHolder> {
        /**
         * 1 for the receiver side; any other value drives the supporter views.
         */
        var type = 1
        /**
         * Despite its name, this becomes true once a tile in this adapter has been auto-selected,
         * so later unreceived tiers are not selected as well.
         */
        var received = false

        constructor() : super(R.layout.fragment_act_get_item)
        constructor(type: Int) : this() {
            this.type = type
        }

        override fun convert(helper: BaseViewHolder?, item: LotteryScoreConfigVO) {
            val img = helper?.getViewOrNull<TextView>(R.id.img)
            helper?.setText(R.id.name, "" + item.score)
            // A received tier shows the yilingqu background with no text; any other tier shows gd1
            // with its 1-based position, e.g. "3" at position 2.
            if (item.received) {
                img?.setBackgroundResource(R.drawable.yilingqu)
                helper?.setText(R.id.img, "")
            } else {
                img?.setBackgroundResource(R.drawable.gd1)
                helper?.setText(R.id.img, "" + (helper.layoutPosition + 1))
            }


            //处理点击事件
            handleClick(this, helper, item)

            //默认选中第一个未领取的项
            if (!item.received && !received || (helper?.layoutPosition == 4 && item.received)) {
                received = true
                // false here makes the bg marker visible.
                helper?.setGone(R.id.bg, false)
                if (type == 1) {
                    requireView().findViewById<RecyclerView>(R.id.gift_send).postDelayed(Runnable {
                        // The update runs 200 ms later and is skipped if the fragment's view is
                        // gone by then.
                        val root = view ?: return@Runnable
                        setupRecycerViewItem(type, item, root.findViewById(R.id.gift_get))
                    }, 200)
                    info?.let {
                        //进度条
                        var progress = 0f
                        //处理进度条
                        val maxheight = length * 5
                        val progress_barget = requireView().findViewById<ProgressBar>(R.id.progress_barget)
                        progress_barget.max = maxheight
                        val nodeheight = length / 2
                        val nowscore = it.receiverScore.toInt()
                        // The bar reads tiers at indexes 0 to 4, so it is laid out for five tiers.
                        val score0 = it?.receiverConfigs?.get(0)?.score ?: 0L
                        val score1 = it?.receiverConfigs?.get(1)?.score ?: 0L
                        val score2 = it?.receiverConfigs?.get(2)?.score ?: 0L
                        val score3 = it?.receiverConfigs?.get(3)?.score ?: 0L
                        val score4 = it?.receiverConfigs?.get(4)?.score ?: 0L

                        //普通：大于0到第一个图标
                        progress = (nowscore - 0f) / (score0 - 0) * (nodeheight)

                        //地五个图标有效范围
                        if (nowscore > score4) {
                            progress = maxheight.toFloat()
                        } else if (nowscore > score3) {
                            //第四个图标到第五个图标
                            progress = 3 * length + length / 2 + (nowscore - score3).toFloat() / (score4 - score3) * length
                        } else if (nowscore > score2) {
                            //第三个图标到第四个图标
                            progress = 2 * length + length / 2 + (nowscore - score2).toFloat() / (score3 - score2) * length
                        } else if (nowscore > score1) {
                            // 第二个图标到第三个图标
                            progress = 1 * length + length / 2 + (nowscore - score1).toFloat() / (score2 - score1) * length
                        } else if (nowscore > score0) {
                            // 第一个图标到第二个图标
                            progress = 0 * length + length / 2 + (nowscore - score0).toFloat() / (score1 - score0) * length
                        }
                        requireView().findViewById<ProgressBar>(R.id.progress_barget).progress = progress.toInt()
                    }
                } else {
                    // The supporter side works the same way, using supporterScore,
                    // supporterConfigs, gift_send and progress_barsend.
                    requireView().findViewById<RecyclerView>(R.id.gift_send).postDelayed(Runnable {
                        val root = view ?: return@Runnable
                        setupRecycerViewItem(type, item, root.findViewById(R.id.gift_send))
                    }, 200)
                    info?.let {
                        //进度条
                        var progress = 0f
                        //处理进度条
                        val maxheight = length * 5
                        val progress_barsend = requireView().findViewById<ProgressBar>(R.id.progress_barsend)
                        progress_barsend.max = maxheight
                        val nodeheight = length / 2
                        val nowscore = it.supporterScore.toInt()
                        val score0 = it?.supporterConfigs?.get(0)?.score ?: 0L
                        val score1 = it?.supporterConfigs?.get(1)?.score ?: 0L
                        val score2 = it?.supporterConfigs?.get(2)?.score ?: 0L
                        val score3 = it?.supporterConfigs?.get(3)?.score ?: 0L
                        val score4 = it?.supporterConfigs?.get(4)?.score ?: 0L

                        //普通：大于0到第一个图标
                        progress = (nowscore - 0f) / (score0 - 0) * (nodeheight)

                        //地五个图标有效范围
                        if (nowscore > score4) {
                            progress = maxheight.toFloat()
                        } else if (nowscore > score3) {
                            //第四个图标到第五个图标
                            progress = 3 * length + length / 2 + (nowscore - score3).toFloat() / (score4 - score3) * length
                        } else if (nowscore > score2) {
                            //第三个图标到第四个图标
                            progress = 2 * length + length / 2 + (nowscore - score2).toFloat() / (score3 - score2) * length
                        } else if (nowscore > score1) {
                            // 第二个图标到第三个图标
                            progress = 1 * length + length / 2 + (nowscore - score1).toFloat() / (score2 - score1) * length
                        } else if (nowscore > score0) {
                            // 第一个图标到第二个图标
                            progress = 0 * length + length / 2 + (nowscore - score0).toFloat() / (score1 - score0) * length
                        }
                        requireView().findViewById<ProgressBar>(R.id.progress_barsend).progress = progress.toInt()
                    }
                }

            } else {

                // Item views are recycled, so any tile that is not selected must hide a bg marker
                // left over from its earlier binding.
                helper?.setGone(R.id.bg, true)
            }

        }


    }


    /**
     * Lists one tier's rewards; when that tier has been received, each name becomes the tasks_got
     * text and the count is hidden.
     */
    inner class MyAdapterTaskItem(lotteryScoreConfigVO: LotteryScoreConfigVO?) :
        PTBaseAdapter<Reward, BaseViewHolder>(R.layout.fragment_act_get_item_gift) {
        var lotteryScoreConfigVO: LotteryScoreConfigVO? = null

        init {
            this.lotteryScoreConfigVO = lotteryScoreConfigVO
        }

        override fun convert(helper: BaseViewHolder?, item: Reward) {
            GlideUtils.loadView(context, helper?.getViewOrNull(R.id.img), item.img)
            helper?.setText(R.id.name, "${item.rewardName}")
            // Shows the count prefixed with "*", e.g. a count of 3 becomes "*3".
            helper?.setText(R.id.num, "*" + item.num)
            if (lotteryScoreConfigVO?.received == true) {
                helper?.setText(R.id.name, ResourceUtils.getString(R.string.tasks_got))
                helper?.setGone(R.id.num, true)
            } else {
                helper?.setGone(R.id.num, false)
            }
        }
    }
}
