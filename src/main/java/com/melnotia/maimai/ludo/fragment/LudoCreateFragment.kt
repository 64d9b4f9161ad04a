/*
 * Shows the screen for starting a Ludo game. It fills the balance, income, ticket and stake labels
 * from the shared LudoManager session, lets the user step the gold stake through the configured
 * list and switch seats between robot and player, then sends the create request. Setup runs in two
 * steps: initView from onViewCreated, then initData from onActivityCreated, and initData's stake
 * buttons rely on the selectGold value initView has already chosen. A tap on create runs
 * createLudoWithGold, then createLudoWithSeat, then createLudo, and a confirm dialog can appear at
 * each stage.
 */
package com.melnotia.maimai.ludo.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.browser.AppRouter
import com.melnotia.maimai.common.util.MainThread
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.ludo.R
import com.melnotia.maimai.ludo.LudoManager
import com.melnotia.maimai.ludo.api.LudoRequests
import com.melnotia.maimai.ludo.bean.LudoInfo
import com.melnotia.maimai.ludo.utils.LudoEvent
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.jce.OnRoomSeatRsp
import com.melnotia.maimai.UserSession
import com.melnotia.maimai.ui.widget.IconTextLayout
import com.melnotia.maimai.ui.widget.powerful.PowerTextView
import com.melnotia.maimai.utils.ToastUtils
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LudoCreateFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.ludo_fragment_create
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initData()
    }

    /**
     * Picks the starting stake as the first entry of goldList, or 0 when the info, config or list
     * is missing or empty, and shows it in itl_select_gold.
     */
    private fun initView() {
        val state = LudoManager.session()
        val info = state.info()
        // The ticket block is shown only when useTicket is exactly true; null info or false hides
        // it.
        if (info?.useTicket == true) {
            view?.findViewById<FrameLayout>(R.id.layout_ticket)?.visibility = View.VISIBLE
            view?.findViewById<IconTextLayout>(R.id.itl_ticket)
                ?.setText(info.ticketBalance.toString())
        } else {
            view?.findViewById<FrameLayout>(R.id.layout_ticket)?.visibility = View.GONE
        }
        view?.findViewById<IconTextLayout>(R.id.itl_balance)?.setText(info?.balance.toString())
        view?.findViewById<IconTextLayout>(R.id.itl_income)?.setText(info?.todayIncome.toString())
        selectGold = info?.config?.goldList?.firstOrNull() ?: 0
        view?.findViewById<IconTextLayout>(R.id.itl_select_gold)?.setText(selectGold.toString())
    }

    private fun createLudoWithSeat() {
        val state = LudoManager.session()
        state.log("createLudoWithSeat")
        if (RoomManagerUtils.isMatchRoomOwner() || RoomManagerUtils.isCurrentUserInSeat()) {
            // 房主或已上麦时直接创建
            createLudo()
        } else {
            // Anyone else must first take a seat, which createLudoNeedSeat asks for before
            // creating.
            createLudoNeedSeat()
        }
    }

    /**
     * Asks the user to take a microphone seat. Confirming requests the first empty seat for the
     * current user, and only a successful seat update goes on to createLudo.
     */
    private fun createLudoNeedSeat() {
        val state = LudoManager.session()
        state.log("createLudoNeedSeat")

        val dialog = PTPowerDialog.builder(activity)
            .content(R.string.ludo_take_mic_create)
            .cancel(R.string.cancel)
            .sure(R.string.ok, View.OnClickListener {

                // A negative result means there is no free seat, so the user gets a toast instead
                // of a request.
                if (RoomManagerUtils.getFirstEmptySeat() >= 0) {
                    addObserver(
                        MaiMaiAgent.roomSeatMemberUpdate(
                            UserSession.getUid(),
                            UserSession.getUid(),
                            RoomManagerUtils.getFirstEmptySeat().toLong(),
                            1
                        )
                            .subscribeWith(object : HttpResponseObserver<HttpResponse<OnRoomSeatRsp>>() {
                                override fun onSuccess(response: HttpResponse<OnRoomSeatRsp>?) {
                                    super.onSuccess(response)
                                    createLudo()
                                }

                                // When the seat update fails, no game is created and the server
                                // message is shown instead.
                                override fun onFailure(e: BaseException?) {
                                    super.onFailure(e)
                                    e?.showServerMsg()
                                }
                            })
                    )
                } else {
                    ToastUtils.showToast(R.string.ludo_no_mic_retry)
                }

            })
        dialog.show()
    }

    /**
     * Gold stake for the new game, where 0 means no stake and skips the gold check. Only initView
     * and the step buttons assign it, so it is always an entry of goldList or 0.
     */
    private var selectGold = 0
    /**
     * With a zero stake, or when hasEnoughGold() is true, this goes straight on to
     * createLudoWithSeat. Otherwise it first shows a dialog that names the stake.
     */
    private fun createLudoWithGold() {
        val state = LudoManager.session()
        state.log("createLudoWithGold")

        if (selectGold == 0) {
            createLudoWithSeat()
        } else {
            if (state.hasEnoughGold()) {
                createLudoWithSeat()
            } else {
                //提示
                val dialog = PTPowerDialog.builder(activity)
                    .content(ResourceUtils.getString(R.string.ludo_spend_gold_create, selectGold.toString()))
                    .checkBox(
                        R.string.dice_hide_reminder,
                        true,
                        object : PTPowerDialog.OnCheckBoxListener {
                            // Creation goes on from this listener whatever the checkbox says;
                            // isSure being true only adds the call to hideReminder.
                            override fun onCheck(isSure: Boolean?) {
                                if (isSure == true) {
                                    //不再提醒
                                    state.hideReminder()
                                }
                                createLudoWithSeat()
                            }
                        })
                    .cancel(R.string.cancel)
                    .sure(R.string.ok)
                dialog.show()
            }
        }
    }

    /**
     * Makes createLudo return at once on a second tap while createGame is still running. onFinish
     * clears it, so a new attempt can start once the request has ended.
     */
    private var isRequesting = false
    private fun createLudo() {
        val state = LudoManager.session()
        state.log("createLudo")

        if (isRequesting) {
            return
        }
        isRequesting = true

        // Leaves ROBOT entries out of the list, so adapter data [1, 2, 0, 4] sends [1, 2, 4]. With
        // no adapter the list is empty.
        val seatList = mutableListOf<Int>()
        seatAdapter?.data?.forEach {
            if (it == null || it != 0) {
                seatList.add(it)
            }
        }
        addObserver(LudoRequests.createGame(selectGold, seatList).subscribeWith(object :
            HttpResponseObserver<HttpResponse<LudoInfo>>() {
            override fun onSuccess(response: HttpResponse<LudoInfo>?) {
                super.onSuccess(response)
                // 延迟后在主线程更新信息
                MainThread.postDelayed(Runnable {
                    LudoManager.session().updateInfo(response?.data)
                }, 100)

            }

            override fun onFailure(e: BaseException?) {
                super.onFailure(e)
                // Code 13006 shows the server text, sets the cached info state to 1, and posts
                // UpdateMainEvent so that subscribers such as onUpdateMainEvent refresh. It then
                // calls updateState(false, 2).
                if (e?.getmErrCode() == 13006) {
                    ToastUtils.showToast(e.message)
                    LudoManager.session().info()?.state = 1
                    EventBusHelper.postMessage(LudoEvent.UpdateMainEvent())
                    LudoManager.session().updateState(false, 2)
                } else if (e?.getmErrCode() == 12011) {
                    // Code 12011 reopens the seat dialog, whose success path calls createLudo
                    // again.
                    createLudoNeedSeat()
                } else if (e?.getmErrCode() == 11000) {
                    // Code 11000 shows a dialog whose confirm button opens the recharge page
                    // through AppRouter.
                    val dialog = PTPowerDialog.builder(activity)
                        .content(R.string.not_enough_pay)
                        .cancel(R.string.cancel)
                        .sure(R.string.recharge, View.OnClickListener {
                            //去充值
                            AppRouter.openRecharge(activity)
                        })
                    dialog.show()
                } else {
                    e?.showServerMsg()
                }
            }

            override fun onFinish() {
                super.onFinish()
                isRequesting = false
            }
        }))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Replaces the adapter data with the session's current seats. Before initData has built the
     * adapter, this does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateMainEvent(updateMainEvent: LudoEvent.UpdateMainEvent) {
        seatAdapter?.setNewInstance(LudoManager.session().info()?.seats)
    }

    /**
     * Holds one Int per seat: ROBOT for a robot, otherwise a seat number. It stays null until
     * initData runs.
     */
    private var seatAdapter: PTBaseAdapter<Int, BaseViewHolder>? = null
    /**
     * Wires the stake buttons, the create button and the seat list, then loads the session's seats
     * into the adapter.
     */
    private fun initData() {
        val state = LudoManager.session()
        val info = state.info()

        val goldList = info?.config?.goldList
        view?.findViewById<ImageView>(R.id.btn_reduce)?.setOnClickListener {
            // Steps the stake down one entry. With [100, 500, 1000] and 500 selected, index 1
            // gives 100. At index 0, or when selectGold is not in the list (index -1), nothing
            // changes.
            val index = goldList?.indexOf(selectGold) ?: 0
            if (index > 0) {
                selectGold = goldList?.get(index - 1) ?: 0
                view?.findViewById<IconTextLayout>(R.id.itl_select_gold)?.setText(selectGold.toString())
            }
        }
        view?.findViewById<ImageView>(R.id.btn_plus)?.setOnClickListener {
            val index = goldList?.indexOf(selectGold) ?: 0
            // Steps the stake up one entry. With [100, 500, 1000] and 1000 selected, index 2 is
            // not below 2, so nothing changes. A stake that is not in the list (index -1) moves to
            // the first entry.
            if (index < (goldList?.size ?: 0) - 1) {
                selectGold = goldList?.get(index + 1) ?: 0
                view?.findViewById<IconTextLayout>(R.id.itl_select_gold)?.setText(selectGold.toString())
            }
        }
        view?.findViewById<PowerTextView>(R.id.btn_create)?.setOnClickListener {
            createLudoWithGold()
        }

        val layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        view?.findViewById<RecyclerView>(R.id.rcv_seat)?.layoutManager = layoutManager

        view?.findViewById<RecyclerView>(R.id.rcv_seat)
            ?.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State,
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Adds a 30dp gap after every seat except the last, so with four seats,
                    // positions 0 to 2 get the gap and position 3 gets none.
                    if (parent.getChildAdapterPosition(view) != (seatAdapter?.getItemCount() ?: 0) - 1) {
                        outRect.right = ResourceUtils.dp2px(30f)
                    }
                }
            })

        seatAdapter = object : PTBaseAdapter<Int, BaseViewHolder>(R.layout.ludo_item_create_player) {
            override fun convert(holder: BaseViewHolder?, integer: Int?) {
                bindSeatView(holder, integer)
            }

            protected fun bindSeatView(holder: BaseViewHolder?, integer: Int?) {
                super.convert(holder, integer)
                val ivUser = holder?.getViewOrNull<ImageView>(R.id.iv_user)
                val ivSelect = holder?.getViewOrNull<ImageView>(R.id.iv_select)
                // A ROBOT entry shows the empty-seat image and hides the select mark; any other
                // value shows the user image with the mark.
                if (integer == ROBOT) {
                    ivUser?.setImageResource(R.mipmap.ludo_create_nouser)
                    ivSelect?.visibility = View.GONE
                } else {
                    ivUser?.setImageResource(R.mipmap.ludo_create_user)
                    ivSelect?.visibility = View.VISIBLE
                }
            }
        }
        seatAdapter?.bindToRecyclerView(view?.findViewById<RecyclerView>(R.id.rcv_seat))
        seatAdapter?.setOnItemClickListener { _, _, position ->
            // 前两个座位不可切换
            if (position != 0 && position != 1) {
                val item = seatAdapter?.getItemOrNull(position)
                // A ROBOT entry becomes position + 1, so position 2 becomes 3, and any other value
                // goes back to ROBOT. notifyItemChanged then redraws only that row.
                if (item == ROBOT) {
                    seatAdapter?.data?.set(position, position + 1)
                } else {
                    seatAdapter?.data?.set(position, ROBOT)
                }
                seatAdapter?.notifyItemChanged(position)
            }
        }

        // The starting seat values come from the session info; onUpdateMainEvent later replaces
        // them in the same way.
        seatAdapter?.setNewInstance(state.info()?.seats)
    }
}

/**
 * Seat value that marks a robot; every non-zero value is a seat number, which the click handler
 * sets as position + 1.
 */
private const val ROBOT = 0
