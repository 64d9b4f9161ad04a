/*
 * Shows the waiting screen of a ludo game before it starts: seats, balance, today's income,
 * ticket, price and a start button, all read from LudoManager.session().info(). Tapping a seat
 * joins an empty seat, or opens a profile/kick menu for someone else's seat. Start, join and kick
 * all go through requestInfo, which allows one request at a time, stores the returned LudoInfo in
 * the session and redraws through initView. onViewCreated runs initData before initView, so the
 * adapter already exists when initView notifies it. A LudoEvent.UpdateMainEvent also triggers a
 * redraw.
 */
package com.melnotia.maimai.ludo.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mylhyl.circledialog.params.u2bb_2
import com.mylhyl.circledialog.view.listeners.u2bc_2
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.browser.AppRouter
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.ludo.LudoManager
import com.melnotia.maimai.ludo.R
import com.melnotia.maimai.ludo.api.LudoRequests
import com.melnotia.maimai.ludo.bean.LudoInfo
import com.melnotia.maimai.ludo.bean.LudoUser
import com.melnotia.maimai.ludo.utils.LudoEvent
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.UserSession
import com.melnotia.maimai.ui.DialogFactory
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.widget.IconTextLayout
import com.melnotia.maimai.ui.widget.powerful.PowerTextView
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils
import io.reactivex.Observable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LudoJoinFragment : BaseFragment() {
    /**
     * Items are seat numbers (camp values) from info.seats. Each row looks up its occupant in
     * playerMap when it is bound, so notifyDataSetChanged shows new occupants without replacing
     * the list.
     */
    private var seatAdapter: PTBaseAdapter<Int, BaseViewHolder>? = null

    /**
     * Set when requestInfo subscribes and cleared only in onFinish; while it is set, further
     * start, join or kick taps are dropped rather than queued.
     */
    private var isRequesting: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.ludo_fragment_join
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initData()
        initView()
    }

    /**
     * Runs on the main thread for each UpdateMainEvent and reuses initView, so the screen follows
     * whatever the session now holds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateMainEvent(updateMainEvent: LudoEvent.UpdateMainEvent) {
        initView()
    }

    /**
     * Reads the session info fresh on every call; each view lookup is null-safe, so a call after
     * the view is gone changes nothing.
     */
    private fun initView() {
        val info = LudoManager.session().info()
        if (info != null && info.useTicket) {
            view?.findViewById<FrameLayout>(R.id.layout_ticket)?.visibility = View.VISIBLE
            view?.findViewById<IconTextLayout>(R.id.itl_ticket)?.setText(info.ticketBalance.toString())
        } else {
            view?.findViewById<FrameLayout>(R.id.layout_ticket)?.visibility = View.GONE
        }
        view?.findViewById<IconTextLayout>(R.id.itl_balance)?.setText(info?.balance.toString())
        view?.findViewById<IconTextLayout>(R.id.itl_income)?.setText(info?.todayIncome.toString())

        // A null amount counts as 0. For example, amount 50 shows the price label and "50"; amount
        // 0 shows the free label and leaves itl_select_gold untouched.
        if ((info?.amount ?: 0) > 0) {
            view?.findViewById<TextView>(R.id.tv_price)?.setText(ResourceUtils.getString(R.string.ludo_price))
            view?.findViewById<IconTextLayout>(R.id.itl_select_gold)?.setText(info?.amount.toString())
        } else {
            view?.findViewById<TextView>(R.id.tv_price)?.setText(ResourceUtils.getString(R.string.ludo_free))
        }

        // Only the starter gets the start label, and the button becomes clickable once playerMap
        // holds at least two entries. With one player it keeps the wait background and no
        // listener; with two, a tap calls startLudo.
        if (info != null && info.starterUid == UserSession.getUid()) {
            view?.findViewById<PowerTextView>(R.id.btn_start)?.setText(ResourceUtils.getString(R.string.ludo_start).toString())
            if ((info.playerMap?.size ?: 0) >= 2) {
                view?.findViewById<PowerTextView>(R.id.btn_start)?.setBackgroundResource(R.mipmap.ludo_create_btn)
                view?.findViewById<PowerTextView>(R.id.btn_start)?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        startLudo()
                    }
                })
            } else {
                view?.findViewById<PowerTextView>(R.id.btn_start)?.setBackgroundResource(R.mipmap.ludo_join_wait_btn)
                // The listener is cleared explicitly so a handler set by an earlier redraw with
                // two or more players does not survive after the count drops.
                view?.findViewById<PowerTextView>(R.id.btn_start)?.setOnClickListener(null)
            }
        } else {
            view?.findViewById<PowerTextView>(R.id.btn_start)?.setText(ResourceUtils.getString(R.string.ludo_wait_start).toString())
            view?.findViewById<PowerTextView>(R.id.btn_start)?.setBackgroundResource(R.mipmap.ludo_join_wait_btn)
            // Non-starters always get a dead button, even if a previous redraw had made them able
            // to start.
            view?.findViewById<PowerTextView>(R.id.btn_start)?.setOnClickListener(null)
        }

        // Rebinds every seat so badges and avatars match the info read above.
        seatAdapter?.notifyDataSetChanged()
    }

    private fun startLudo() {
        LudoManager.session().log("start ludo")
        requestInfo(LudoRequests.startGame())
    }

    /**
     * Joins directly only when amount is exactly 0; a null amount (no info) falls through to the
     * gold check. When gold is short, the join runs inside the checkbox listener's onCheck, and a
     * true value there also hides future reminders.
     */
    private fun joinLudoWithGold(camp: Int) {
        LudoManager.session().log("joinLudoWithGold: $camp")

        val info = LudoManager.session().info()
        if (info?.amount == 0) {
            joinLudo(camp)
            return
        }

        if (LudoManager.session().hasEnoughGold()) {
            joinLudo(camp)
        } else {
            PTPowerDialog.builder(activity)
                .content(ResourceUtils.getString(R.string.ludo_spend_gold_join, LudoManager.session().info()?.amount.toString()))
                .checkBox(R.string.dice_hide_reminder, true, object : PTPowerDialog.OnCheckBoxListener {
                    override fun onCheck(b: Boolean?) {
                        if (b == true) {
                            LudoManager.session().hideReminder()
                        }
                        joinLudo(camp)
                    }
                })
                .cancel(R.string.cancel)
                .sure(R.string.ok)
                .show()
        }
    }

    private fun joinLudo(camp: Int) {
        LudoManager.session().log("joinLudo: $camp")
        requestInfo(LudoRequests.joinGame(camp))
    }

    private fun kickLudo(uid: Long) {
        LudoManager.session().log("kickLudo: $uid")
        requestInfo(LudoRequests.kickPlayer(uid))
    }

    /**
     * All server actions share this path. The response's LudoInfo replaces the session info and
     * the screen is redrawn from it, so no action updates views on its own.
     */
    private fun requestInfo(observable: Observable<HttpResponse<LudoInfo>>) {
        // A second call while a request is in flight returns without showing progress or
        // subscribing.
        if (isRequesting) {
            return
        }
        isRequesting = true
        showPregress()
        addObserver(observable.subscribeWith(object : HttpResponseObserver<HttpResponse<LudoInfo>>() {
            override fun onSuccess(response: HttpResponse<LudoInfo>?) {
                super.onSuccess(response)
                dismissPregress()
                // The data is passed on as is, even when response or its data is null.
                LudoManager.session().updateInfo(response?.data)
                initView()
            }

            override fun onFailure(e: BaseException?) {
                super.onFailure(e)
                dismissPregress()
                // 11000: not enough balance, offer a recharge
                if (e != null && e.getmErrCode() == 11000) {
                    PTPowerDialog.builder(activity)
                        .content(R.string.not_enough_pay)
                        .cancel(R.string.cancel)
                        .sure(R.string.recharge, object : View.OnClickListener {
                            override fun onClick(view: View?) {
                                AppRouter.openRecharge(activity)
                            }
                        })
                        .show()
                } else {
                    // Any other failure shows the server's message; a null exception shows
                    // nothing.
                    e?.showServerMsg()

                }
            }

            override fun onFinish() {
                super.onFinish()
                // The flag is cleared here instead of in onSuccess or onFailure, so it stays set
                // until the observer reports finish.
                isRequesting = false
            }
        }))
    }

    /**
     * Builds the horizontal seat list and its adapter; it has to run after the view exists because
     * every lookup goes through view.
     */
    private fun initData() {
        val manager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        view?.findViewById<RecyclerView>(R.id.rcv_seat)?.layoutManager = manager

        // Spacing after every seat except the last one
        view?.findViewById<RecyclerView>(R.id.rcv_seat)?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)

                val childAdapterPosition = parent.getChildAdapterPosition(view)
                // With 4 seats, positions 0 to 2 get a 30dp right offset and position 3 gets none.
                // While seatAdapter is null, itemCount counts as 0, so every position gets the
                // offset.
                if (childAdapterPosition != (seatAdapter?.itemCount ?: 0) - 1) {
                    outRect.right = ResourceUtils.dpToPx(30f)
                }
            }
        })
        seatAdapter = object : PTBaseAdapter<Int, BaseViewHolder>(R.layout.ludo_item_join_player) {
            override fun convert(holder: BaseViewHolder?, item: Int?) {
                super.convert(holder, item)
                val info = LudoManager.session().info()
                // The item is the seat number, used as the key into playerMap; a missing entry
                // leaves user null.
                val user: LudoUser? = info?.playerMap?.get(item)

                val avatar: ImageView? = holder?.getViewOrNull(R.id.iv_user)
                val select: ImageView? = holder?.getViewOrNull(R.id.iv_select)

                // A null uid or a uid of 0 or below counts as an empty seat, and both avatar and
                // badge are hidden.
                if ((user?.uid ?: 0L) <= 0L) {
                    select?.visibility = View.GONE
                    avatar?.visibility = View.GONE
                } else {
                    avatar?.visibility = View.VISIBLE
                    GlideUtils.loadImage(context, avatar, user?.avatar, R.drawable.ic_mine_avatar)

                    // The starter's seat gets the owner icon. Every other occupied seat gets the
                    // manager icon when the viewing user is match room owner, on mic or the
                    // starter, so this badge depends on the viewer's rights and not on the seated
                    // user.
                    if (info?.starterUid == user?.uid) {
                        select?.visibility = View.VISIBLE
                        select?.setImageResource(R.mipmap.ludo_ic_roomowner)
                    } else if (RoomManagerUtils.isMatchRoomOwner() || RoomManagerUtils.isCurrentUserOnMic() || info?.starterUid == UserSession.getUid()) {
                        select?.visibility = View.VISIBLE
                        select?.setImageResource(R.mipmap.ludo_ic_manager)
                    } else {
                        select?.visibility = View.GONE
                    }
                }

            }
        }
        seatAdapter?.bindToRecyclerView(view?.findViewById<RecyclerView>(R.id.rcv_seat))
        seatAdapter?.setNewInstance(LudoManager.session().info()?.seats)
        seatAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // An empty seat starts a join, another player's seat opens a menu or their
                // profile, and a tap on one's own seat matches neither branch and does nothing.
                val camp: Int? = seatAdapter?.getItem(position)
                val info = LudoManager.session().info()
                val user: LudoUser? = info?.playerMap?.get(camp)

                if ((user?.uid ?: 0L) <= 0L) {
                    camp?.let { joinLudoWithGold(it) }
                } else if (user != null && user.uid != UserSession.getUid()) {
                    // These are the same rights checked for the manager badge; without them the
                    // tap only opens the profile.
                    if (RoomManagerUtils.isMatchRoomOwner() || RoomManagerUtils.isCurrentUserOnMic() || info?.starterUid == UserSession.getUid()) {
                        // The menu entries carry codes 1 and 2, which the when below matches to
                        // decide what to do.
                        val dialogParams = ArrayList<u2bb_2>()
                        val person = u2bb_2(ResourceUtils.getString(R.string.ludo_profile), 1)
                        val kick = u2bb_2(ResourceUtils.getString(R.string.ludo_kick_out), 2)
                        dialogParams.add(person)
                        dialogParams.add(kick)
                        // The cast assumes the fragment's context is a FragmentActivity.
                        DialogFactory.showBottomDialog(context as FragmentActivity?)
                            .setItems(dialogParams, object : u2bc_2 {
                                override fun ʻ(view: View?, dialogItem: u2bb_2, position: Int) {
                                    // 1 opens the personal page and 2 kicks the player through
                                    // requestInfo; any other value does nothing.
                                    when (dialogItem.ʻ()) {
                                        1 -> {
                                            AppRouter.openPersonalPage(activity, user?.uid ?: 0L)
                                        }
                                        2 -> {
                                            kickLudo(user?.uid ?: 0L)
                                        }
                                    }
                                }
                            })
                            .setNegative(ResourceUtils.getString(R.string.cancel), null)
                            .show()
                    } else {
                        AppRouter.openPersonalPage(activity, user?.uid ?: 0L)
                    }
                }
            }
        })
    }

    /**
     * Closes any progress shown by requestInfo so it does not outlive the fragment's view.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        dismissPregress()
    }
}
