/*
 * Shows a square screen with three tabs: hot rooms, a daily ranking and daily stars. Each tab is
 * filled from its own LudoRequests call. `currentSelect` is the shared state: it starts from the
 * "tab" extra and changes on tab clicks. Each change first restyles the chrome in
 * setupButtonState, then calls the tab's loader. Each loader's success callback builds a new
 * adapter for the one shared RecyclerView and switches between the list and the empty view. Room
 * rows open rooms through AppRouter, and user avatars open a user dialog.
 */
package com.melnotia.maimai.ludo.square

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.UserSession
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.browser.AppRouter
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.ludo.R
import com.melnotia.maimai.ludo.api.LudoRequests
import com.melnotia.maimai.ludo.bean.LudoDailyStar
import com.melnotia.maimai.ludo.bean.LudoGameItem
import com.melnotia.maimai.ludo.bean.LudoHotInfo
import com.melnotia.maimai.ludo.bean.LudoRankInfo
import com.melnotia.maimai.ludo.bean.LudoRankItem
import com.melnotia.maimai.ludo.bean.LudoStarInfo
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.widget.powerful.PowerLinearLayout
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

class LudoSquareActivity : BaseActivity() {
    /**
     * Value 2 selects the star tab. setupButtonState and loadData only act on 0, 1 and 2.
     */
    var currentSelect = 0 // 0:热门房间  1:日排行榜
    /**
     * Set to this activity in onCreate. The inner adapters pass it to
     * AppRouter.openRoomUserDialog.
     */
    var ludoSquareActivity: LudoSquareActivity? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_ludo_square
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before setupView and loadData, so the first styling and the first request both match
        // the tab chosen by the caller of open(). If the extra is missing, the hot tab is used.
        currentSelect=intent.getIntExtra("tab",0)
        ludoSquareActivity = this
        // setupView runs before loadData, so the chrome is already styled when the first response
        // arrives.
        setupView()
        loadData()
    }

    /**
     * Each tab listener returns early when its tab is already selected, so repeated taps send no
     * new request. Otherwise the listener updates currentSelect, then restyles, then loads, in
     * that order, because setupButtonState reads currentSelect.
     */
    private fun setupView() {
        setupButtonState()
        findViewById<TextView>(R.id.tab_1).setOnClickListener {
            if (currentSelect == 0) {
                return@setOnClickListener
            }
            currentSelect = 0
            setupButtonState()
            loadHot()
        }
        findViewById<TextView>(R.id.tab_2).setOnClickListener {
            if (currentSelect == 1) {
                return@setOnClickListener
            }
            currentSelect = 1
            setupButtonState()
            loadRanking()
        }
        findViewById<TextView>(R.id.tab_3).setOnClickListener {
            if (currentSelect == 2) {
                return@setOnClickListener
            }
            currentSelect = 2
            setupButtonState()
            loadStar()
        }
    }

    /**
     * Applies the per-tab chrome. One tab gets the selected background and the other two get the
     * unselected one. The rule text, the create button and the my-rank bar are shown or hidden per
     * tab. The empty view is hidden until the tab's loader decides.
     */
    private fun setupButtonState() {
        when(currentSelect) {
            0 -> {
                findViewById<TextView>(R.id.tab_1).setBackgroundResource(R.mipmap.ludobtngc)
                findViewById<TextView>(R.id.tab_2).setBackgroundResource(R.mipmap.ludoanbtngc)
                findViewById<TextView>(R.id.tab_3).setBackgroundResource(R.mipmap.ludoanbtngc)
                findViewById<TextView>(R.id.rule).visibility = View.GONE
                findViewById<TextView>(R.id.create).visibility = View.VISIBLE
                // The loaders set the empty view again once their response arrives, so hiding it
                // here only covers the time between the click and the response.
                findViewById<LinearLayout>(R.id.empty).visibility = View.GONE
                // The listener is set again each time the hot tab is selected. It calls the
                // no-argument onCreate below, not the lifecycle method.
                findViewById<TextView>(R.id.create).setOnClickListener {
                    onCreate()
                }
                findViewById<RecyclerView>(R.id.recycle_view).setPadding(0,0,0,ResourceUtils.dp2px(64f))
                setupRecyclerViewOutline(false)
                findViewById<LinearLayout>(R.id.myrank).visibility = View.GONE
            }
            1 -> {
                findViewById<TextView>(R.id.tab_1).setBackgroundResource(R.mipmap.ludoanbtngc)
                findViewById<TextView>(R.id.tab_2).setBackgroundResource(R.mipmap.ludobtngc)
                findViewById<TextView>(R.id.tab_3).setBackgroundResource(R.mipmap.ludoanbtngc)
                findViewById<TextView>(R.id.rule).visibility = View.VISIBLE
                findViewById<TextView>(R.id.create).visibility = View.GONE
                findViewById<LinearLayout>(R.id.empty).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recycle_view).setPadding(0,0,0,ResourceUtils.dp2px(64f))
                // Only the ranking tab gets the bordered, fixed-width frame around the list.
                setupRecyclerViewOutline(true)
                findViewById<LinearLayout>(R.id.myrank).visibility = View.VISIBLE
            }
            2 -> {
                findViewById<TextView>(R.id.tab_1).setBackgroundResource(R.mipmap.ludoanbtngc)
                findViewById<TextView>(R.id.tab_2).setBackgroundResource(R.mipmap.ludoanbtngc)
                findViewById<TextView>(R.id.tab_3).setBackgroundResource(R.mipmap.ludobtngc)
                findViewById<TextView>(R.id.rule).visibility = View.VISIBLE
                findViewById<TextView>(R.id.create).visibility = View.GONE
                findViewById<LinearLayout>(R.id.empty).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recycle_view).setPadding(0,0,0,ResourceUtils.dp2px(14f))
                setupRecyclerViewOutline(false)
                findViewById<LinearLayout>(R.id.myrank).visibility = View.GONE
            }
        }
    }

    /**
     * Changes the parent's LayoutParams object in place. Border width and radius are the same in
     * both branches. Only the border colour differs: the false branch uses alpha 00, which makes
     * the border fully transparent. The true branch also adds a 14dp top margin and a fixed 331dp
     * width.
     */
    fun setupRecyclerViewOutline(hasOutline: Boolean){
        var params = findViewById<PowerLinearLayout>(R.id.recycle_view_parent).layoutParams as LinearLayout.LayoutParams
        if(hasOutline){
            params.topMargin = SizeUtils.dp2px(14f)
            findViewById<PowerLinearLayout>(R.id.recycle_view_parent).setBorderWidth(ResourceUtils.dp2px(1f))
            findViewById<PowerLinearLayout>(R.id.recycle_view_parent).setRoundRadius(ResourceUtils.dp2px(12f))
            findViewById<PowerLinearLayout>(R.id.recycle_view_parent).setBorderColor(Color.parseColor("#DBEAFF"))
            params.width = ResourceUtils.dp2px(331f)
        }else{
            params.topMargin = 0
            findViewById<PowerLinearLayout>(R.id.recycle_view_parent).setBorderWidth(ResourceUtils.dp2px(1f))
            findViewById<PowerLinearLayout>(R.id.recycle_view_parent).setRoundRadius(ResourceUtils.dp2px(12f))
            findViewById<PowerLinearLayout>(R.id.recycle_view_parent).setBorderColor(Color.parseColor("#00DBEAFF"))
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }



    /**
     * Picks the first loader from currentSelect. Any other value sends no request.
     */
    private fun loadData() {
        when(currentSelect) {
            0 -> loadHot()
            1 -> loadRanking()
            2 -> loadStar()
        }
    }

    /**
     * Binds hot room rows: cover, country icon, name, room number, gold and user count.
     */
    inner class HotAdapter : PTBaseAdapter<LudoGameItem, BaseViewHolder>(R.layout.ludo_hot_list_item) {
        override fun convert(helper: BaseViewHolder, item: LudoGameItem) {
            GlideUtils.loadImage(context, helper.getView<ImageView>(R.id.img), item.roomCoverUrl)
            GlideUtils.loadImage(context, helper.getView<ImageView>(R.id.county), item.roomCountryIcon)
            helper.setText(R.id.roomName, item.roomName)
            helper.setText(R.id.id, "ID: " + item.roomNum)
            helper.setText(R.id.gold, "" + item.golds.toString())
            helper.setText(R.id.count, "" + item.roomUserNum)

            val button = helper.getView<TextView>(R.id.button)
            // The cover and the button share the same routing. Status 1 joins; any other status,
            // including an unknown one, watches.
            helper.getView<ImageView>(R.id.img).setOnClickListener{
                if(item.status == 1){
                    onJoin(item)
                }else{
                    onWatch(item)
                }
            }
            button.setOnClickListener{
                if(item.status == 1){
                    onJoin(item)
                }else{
                    onWatch(item)
                }
            }
            // The button's look is set only for statuses 1 and 2.
            when(item.status) {
                1 -> {
                    button.setBackgroundResource(R.mipmap.ludo_ok_btn)
                    button.text = ResourceUtils.getString(R.string.ludojoin)
                }
                2 -> {
                    button.setBackgroundResource(R.mipmap.ludowatchbtn)
                    button.text = ResourceUtils.getString(R.string.ludowatch)
                }
            }
        }
    }

    /**
     * Binds daily ranking rows. Ranks 1 to 3 show a medal image in place of the number. Every
     * other rank shows its number as text.
     */
    inner class RankingAdapter : PTBaseAdapter<LudoRankItem, BaseViewHolder>(R.layout.ludo_rank_list_item) {
        override fun convert(helper: BaseViewHolder, item: LudoRankItem) {
            if (item.rank == 1) {
                helper.getView<View>(R.id.img).visibility =  View.VISIBLE
                helper.getView<View>(R.id.num).visibility = View.GONE
                helper.getView<ImageView>(R.id.img).setImageResource(R.mipmap.ludono1medal)
            } else if (item.rank == 2) {
                helper.getView<View>(R.id.img).visibility =  View.VISIBLE
                helper.getView<View>(R.id.num).visibility = View.GONE
                helper.getView<ImageView>(R.id.img).setImageResource(R.mipmap.ludono2medal)
            } else if (item.rank == 3) {
                helper.getView<View>(R.id.img).visibility =  View.VISIBLE
                helper.getView<View>(R.id.num).visibility = View.GONE
                helper.getView<ImageView>(R.id.img).setImageResource(R.mipmap.ludono3medal)
            } else {
                helper.getView<View>(R.id.img).visibility =  View.GONE
                helper.getView<View>(R.id.num).visibility = View.VISIBLE
                helper.setText(R.id.num,""+item.rank)
            }
            // Tapping the avatar opens the user dialog for this row's uid.
            helper.getView<View>(R.id.avatar).setOnClickListener {
                AppRouter.openRoomUserDialog(ludoSquareActivity, item.uid)
            }
            helper.setText(R.id.name, item.nick)
            GlideUtils.loadCenterCropImage(context, helper.getView<ImageView>(R.id.avatar), item.avatar, R.drawable.ic_mine_avatar)
            helper.setText(R.id.gold, "" + item.amount)
        }
    }

    /**
     * Each row is one day, with that day's top users in three fixed slots.
     */
    inner class StarAdapter : PTBaseAdapter<LudoDailyStar, BaseViewHolder>(R.layout.ludo_star_list_item) {
        /**
         * The pattern gives values such as 2000-01-31. It uses the default locale and time zone.
         */
        var dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd")

        override fun convert(helper: BaseViewHolder, item: LudoDailyStar) {
            // dailySeconds is in seconds, and Date takes milliseconds. For example, 86400 becomes
            // 86400000 ms, which formats as 1970-01-02 in UTC.
            helper.setText(R.id.date, dateFormat.format(Date(item.dailySeconds * 1000L)))
            // Only indexes 0 to 2 fill a slot; any further entries are skipped. The `star` value
            // is not read. Each slot reads item.rank by index instead.
            for((i,star) in item.rank.withIndex()){
                when(i) {
                    0 -> {
                        helper.setText(R.id.name1, item.rank.get(0).nick)
                        GlideUtils.loadCenterCropImage(context, helper.getView<ImageView>(R.id.image1), item.rank.get(0).avatar, R.drawable.ic_mine_avatar)
                        helper.getView<ImageView>(R.id.image1).setOnClickListener {
                            // `i` is fixed for each loop pass, so each slot's click opens the uid
                            // of its own entry.
                            AppRouter.openRoomUserDialog(ludoSquareActivity, item.rank.get(i).uid)
                        }
                    }
                    1 -> {
                        helper.setText(R.id.name2, item.rank.get(1).nick)
                        GlideUtils.loadCenterCropImage(context, helper.getView<ImageView>(R.id.image2), item.rank.get(1).avatar, R.drawable.ic_mine_avatar)
                        helper.getView<ImageView>(R.id.image2).setOnClickListener {
                            AppRouter.openRoomUserDialog(ludoSquareActivity, item.rank.get(i).uid)
                        }
                    }
                    2 -> {
                        helper.setText(R.id.name3, item.rank.get(2).nick)
                        GlideUtils.loadCenterCropImage(context, helper.getView<ImageView>(R.id.image3), item.rank.get(2).avatar, R.drawable.ic_mine_avatar)
                        helper.getView<ImageView>(R.id.image3).setOnClickListener {
                            AppRouter.openRoomUserDialog(ludoSquareActivity, item.rank.get(i).uid)
                        }
                    }
                }
            }

        }
    }

    //加载热门
    fun loadHot() {
        // The subscription is handed to addObserver. Only onSuccess is overridden here.
        addObserver(LudoRequests.getHotSquare().subscribeWith(object : HttpResponseObserver<HttpResponse<LudoHotInfo>>() {
            override fun onSuccess(response: HttpResponse<LudoHotInfo>?) {
                // When data is null, the empty view is shown, but the list's visibility is left as
                // it was.
                if(response?.data!=null) {
                    // The adapter is rebuilt before visibility is decided. An empty list therefore
                    // still replaces the rows from the previous tab.
                    setHotData(response.data!!.games)
                    if(response.data!!.games.size<1){
                        findViewById<LinearLayout>(R.id.empty).visibility =  View.VISIBLE
                        findViewById<RecyclerView>(R.id.recycle_view).visibility =  View.GONE
                    }else{
                        findViewById<LinearLayout>(R.id.empty).visibility =  View.GONE
                        findViewById<RecyclerView>(R.id.recycle_view).visibility =  View.VISIBLE
                    }
                }else{
                    findViewById<LinearLayout>(R.id.empty).visibility =  View.VISIBLE
                }
            }
        }))
    }

    fun loadRanking() {
        // Works like loadHot, but the response also fills the rule text and the user's own rank
        // bar.
        addObserver(LudoRequests.getDailyRank().subscribeWith(object : HttpResponseObserver<HttpResponse<LudoRankInfo>>() {
            override fun onSuccess(response: HttpResponse<LudoRankInfo>?) {
                if(response?.data!=null) {
                    setRankData(response.data!!.rank)
                    findViewById<TextView>(R.id.rule).text=response.data!!.rule
                    // The bar is filled whenever data is present, even when the rank list is
                    // empty.
                    setupMyRank(response.data!!.item)
                    if(response.data!!.rank.size<1){
                        findViewById<LinearLayout>(R.id.empty).visibility =  View.VISIBLE
                        findViewById<RecyclerView>(R.id.recycle_view).visibility =  View.GONE
                    }else{
                        findViewById<LinearLayout>(R.id.empty).visibility =  View.GONE
                        findViewById<RecyclerView>(R.id.recycle_view).visibility =  View.VISIBLE
                    }
                }else{
                    findViewById<LinearLayout>(R.id.empty).visibility =  View.VISIBLE
                }
            }
        }))
    }

    /**
     * Fills the my-rank bar with the same medal-or-number logic as RankingAdapter, using the
     * activity's own views.
     */
    private fun setupMyRank(item: LudoRankItem) {
        if (item.rank == 1) {
            findViewById<ImageView>(R.id.img).visibility = View.VISIBLE
            findViewById<TextView>(R.id.num).visibility = View.GONE
            findViewById<ImageView>(R.id.img).setImageResource(R.mipmap.ludono1medal)
        } else if (item.rank == 2) {
            findViewById<ImageView>(R.id.img).visibility = View.VISIBLE
            findViewById<TextView>(R.id.num).visibility = View.GONE
            findViewById<ImageView>(R.id.img).setImageResource(R.mipmap.ludono2medal)
        } else if (item.rank == 3) {
            findViewById<ImageView>(R.id.img).visibility = View.VISIBLE
            findViewById<TextView>(R.id.num).visibility = View.GONE
            findViewById<ImageView>(R.id.img).setImageResource(R.mipmap.ludono3medal)
        } else {
            findViewById<ImageView>(R.id.img).visibility = View.GONE
            findViewById<TextView>(R.id.num).visibility = View.VISIBLE
            findViewById<TextView>(R.id.num).text = ""+item.rank
        }
        findViewById<TextView>(R.id.name).text = item.nick
        GlideUtils.loadCenterCropImage(context, findViewById<ImageView>(R.id.avatar), item.avatar, R.drawable.ic_mine_avatar)
        // The number text is written again here. Any rank above 20 shows "20+": 35 gives "20+",
        // while 7 gives "7". For ranks 1 to 3 the text view stays hidden, so only the medal shows.
        var rank =item.rank.toString()
        if(item.rank>20){
            rank="20+"
        }
        findViewById<TextView>(R.id.num).text = rank
        findViewById<TextView>(R.id.gold).text = ""+item.amount
    }

    fun loadStar() {
        // Works like loadRanking, without a my-rank bar. The rule text comes from this response
        // instead.
        addObserver(LudoRequests.getStarSquare().subscribeWith(object : HttpResponseObserver<HttpResponse<LudoStarInfo>>() {
            override fun onSuccess(response: HttpResponse<LudoStarInfo>?) {
                if(response?.data!=null) {
                    // setStarData receives a new ArrayList holding the same entries as dailyRank.
                    val list=ArrayList<LudoDailyStar>()
                    list.addAll(response.data!!.dailyRank)
                    setStarData(list)
                    findViewById<TextView>(R.id.rule).text=response.data!!.rule
                    if(response.data!!.dailyRank.size<1){
                        findViewById<LinearLayout>(R.id.empty).visibility =  View.VISIBLE
                        findViewById<RecyclerView>(R.id.recycle_view).visibility =  View.GONE
                    }else{
                        findViewById<LinearLayout>(R.id.empty).visibility =  View.GONE
                        findViewById<RecyclerView>(R.id.recycle_view).visibility =  View.VISIBLE
                    }
                }else{
                    findViewById<LinearLayout>(R.id.empty).visibility =  View.VISIBLE
                }
            }
        }))
    }

    /**
     * Each call creates a new adapter and binds it to the shared RecyclerView. This replaces any
     * adapter from an earlier tab or an earlier load.
     */
    private fun setHotData(items: List<LudoGameItem>) {
        val hotAdapter = HotAdapter()
        hotAdapter.addData(items)
        hotAdapter.bindToRecyclerViewWithLinearLayoutManager(findViewById<RecyclerView>(R.id.recycle_view))
    }

    /**
     * Works like setHotData, for ranking rows.
     */
    private fun setRankData(items: List<LudoRankItem>) {
        val rankingAdapter = RankingAdapter()
        rankingAdapter.addData(items)
        rankingAdapter.bindToRecyclerViewWithLinearLayoutManager(findViewById<RecyclerView>(R.id.recycle_view))
    }

    /**
     * Works like setHotData, for star rows.
     */
    private fun setStarData(items: List<LudoDailyStar>) {
        val starAdapter = StarAdapter()
        starAdapter.addData(items)
        starAdapter.bindToRecyclerViewWithLinearLayoutManager(findViewById<RecyclerView>(R.id.recycle_view))
    }


    //加入房间
    fun onJoin(item: LudoGameItem) {
        // Opens the room by its roomId. onWatch makes the same call.
        AppRouter.openRoomWithLudo(this, item.roomId)
    }

    fun onWatch(item: LudoGameItem) {
        AppRouter.openRoomWithLudo(this, item.roomId)
    }

    //创建房间
    fun onCreate() {
        // Opens a room keyed by the current user's uid from UserSession. This overload takes no
        // arguments and is separate from the lifecycle onCreate(Bundle).
        AppRouter.openRoomWithLudo(this, UserSession.getUid())
    }

    companion object {
        /**
         * tab becomes the "tab" extra read in onCreate: 0 is hot, 1 is ranking, 2 is stars. With a
         * null activity, the intent is built but never started.
         */
        fun open(activity: Activity?,tab: Int) {
            val intent = Intent(activity, LudoSquareActivity::class.java)
            intent.putExtra("tab", tab)
            activity?.startActivity(intent)
        }
    }
}
