/*
 * Shows the waiting-room controls of a big-winner game and sends each button press to the game
 * server as a request. Once the activity is created, it sets button visibility from the shared
 * BigWinnerManager state and then attaches the click handlers. Owner controls are shown to the
 * match room owner, and either join or exit is shown depending on whether the current user is in
 * the game. Each request subscription goes through addObserver. A main-thread StateNotify event
 * re-runs updateView, and gameId is read fresh from the shared game info on every request.
 */
package com.melnotia.maimai.bigwinner.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.BaseObserver
import com.melnotia.maimai.bigwinner.BigWinnerManager
import com.melnotia.maimai.bigwinner.R
import com.melnotia.maimai.bigwinner.notify.StateNotify
import com.melnotia.maimai.bigwinner.api.BigWinnerRequests
import com.melnotia.maimai.browser.AppRouter
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.ui.widget.powerful.PowerTextView
import com.melnotia.maimai.utils.ToastUtils
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GameNormalFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.bigwin_fragment_normal
    }

    /**
     * Order matters here: updateView and initListener reach views through `view?`, so each lookup
     * is silently skipped while the fragment has no view.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        updateView()
        initListener()
        initData()
    }

    /**
     * The owner buttons are only ever made visible here and are never hidden again, so a later
     * StateNotify cannot take them away.
     */
    private fun updateView(){
        if (RoomManagerUtils.isMatchRoomOwner()) {
            view?.findViewById<ImageView>(R.id.btn_off)?.visibility = View.VISIBLE
            view?.findViewById<PowerTextView>(R.id.btn_start)?.visibility = View.VISIBLE

            val gameInfo = BigWinnerManager.instance.gameInfo
            // A missing gameInfo or a null players list counts as 0. With one player the count is
            // 1, so the start button gets the "no" background. Only the background changes; its
            // click still sends startGame.
            val playerCount = gameInfo?.takeIf { it.players != null }?.players?.size ?: 0
            //至少两名玩家才能开始游戏
            if (playerCount >= 2) {
                view?.findViewById<PowerTextView>(R.id.btn_start)?.setBackgroundResource(R.mipmap.bigwin_btn_start_yes)
            } else {
                view?.findViewById<PowerTextView>(R.id.btn_start)?.setBackgroundResource(R.mipmap.bigwin_btn_start_no)
            }
        }

        // Join and exit are mutually exclusive, so exactly one of the two is visible after every
        // update.
        if (BigWinnerManager.instance.meInGame()) {
            view?.findViewById<PowerTextView>(R.id.btn_exit)?.visibility = View.VISIBLE
            view?.findViewById<PowerTextView>(R.id.btn_join)?.visibility = View.GONE
        } else {
            view?.findViewById<PowerTextView>(R.id.btn_join)?.visibility = View.VISIBLE
            view?.findViewById<PowerTextView>(R.id.btn_exit)?.visibility = View.GONE
        }
    }

    private fun initListener() {
        //点击参与
        view?.findViewById<PowerTextView>(R.id.btn_join)?.setOnClickListener {
            // Once the user has asked to hide the reminder, joining skips the cost dialog and goes
            // straight to the request.
            if(BigWinnerManager.instance.isHideRemindChip()){
                join()
            }else{
                //准备花费
                val spend = ResourceUtils.getString(R.string.bigwin_spend_join,BigWinnerManager.instance.gameInfo?.consumeAmount.toString())
                //弹出对话框
                PTPowerDialog.builder(activity)
                        .content(spend)
                        .checkBox(R.string.dice_hide_reminder,true, object : PTPowerDialog.OnCheckBoxListener{
                            // Whenever this callback fires, join is called. A value of true also
                            // stores the hide preference, so later clicks bypass the dialog.
                            override fun onCheck(b: Boolean?) {
                                if(b == true){
                                    BigWinnerManager.instance.hideRemindChip()
                                }
                                join()
                            }

                        })
                        .cancel(R.string.cancel)
                        .sure(R.string.ok)
                        .show()

            }

        }
        //点击退出
        view?.findViewById<PowerTextView>(R.id.btn_exit)?.setOnClickListener {
            // Only leaveGame is sent, and nothing local changes on success. The join and exit
            // buttons are redrawn only when a StateNotify arrives.
            addObserver(
                BigWinnerRequests.leaveGame(gameId)
                    .subscribeWith(object : BaseObserver<HttpResponse<Any>>() {
                        override fun onFailure(e: BaseException?) {
                            super.onFailure(e)
                            e?.showServerMsg()
                        }
                    })
            )
        }

        //点击关闭
        view?.findViewById<ImageView>(R.id.btn_off)?.setOnClickListener {
            // Closing asks for confirmation first. cancelGame runs only from the sure button, and
            // the game dialog closes only after the server reports success.
            PTPowerDialog.builder(activity)
                .title(R.string.bigwin_if_close_tips)
                .sure(R.string.ok, View.OnClickListener {
                    addObserver(
                        BigWinnerRequests.cancelGame(gameId)
                            .subscribeWith(object : BaseObserver<HttpResponse<Any>>() {
                                override fun onSuccess(t: HttpResponse<Any>?) {
                                    super.onSuccess(t)
                                    //关闭游戏界面
                                    BigWinnerManager.instance.closeDialog()
                                }

                                override fun onFailure(e: BaseException?) {
                                    super.onFailure(e)
                                    e?.showServerMsg()
                                }
                            })
                    )
                })
                .cancel(R.string.cancel)
                .show()
        }


        //点击开始游戏
        view?.findViewById<PowerTextView>(R.id.btn_start)?.setOnClickListener {
            // There is no client-side check on the player count. The request goes out even with
            // the "no" background, and any server error message is shown.
            addObserver(
                BigWinnerRequests.startGame(gameId)
                    .subscribeWith(object : BaseObserver<HttpResponse<Any>>() {
                        override fun onFailure(e: BaseException?) {
                            super.onFailure(e)
                            e?.showServerMsg()
                        }
                    })
            )
        }
    }

    private fun join(){
        addObserver(
            BigWinnerRequests.applyGame(gameId)
                .subscribeWith(object : BaseObserver<HttpResponse<Any>>() {
                    override fun onFailure(e: BaseException?) {
                        super.onFailure(e)
                        // Code 11000 gets the not-enough-pay dialog with a shortcut to the
                        // recharge page. Any other error shows its message as a toast, but only
                        // when the message is non-empty.
                        when (e?.getmErrCode()) {
                            11000 -> {
                                PTPowerDialog.builder(activity)
                                    .content(R.string.not_enough_pay)
                                    .cancel(R.string.cancel)
                                    .sure(R.string.recharge,object : View.OnClickListener {
                                        override fun onClick(v: View?) {
                                            AppRouter.openRecharge(activity)
                                        }
                                    })
                                    .show()
                            }
                            else -> {
                                if (!TextUtils.isEmpty(e?.message)) {
                                    ToastUtils.showToast(if (e == null) null else e.message)
                                }
                            }
                        }
                    }
                })
        )
    }

    private fun initData() {
    }

    /**
     * Runs on the main thread, so updateView can touch the views directly whenever a state
     * notification is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStateNotify(stateNotify: StateNotify) {
        updateView()
    }

    /**
     * Falls back to 0 when no game info is loaded, so every request then carries the id 0.
     */
    private val gameId: Long
        get() {
            val gameInfo = BigWinnerManager.instance.gameInfo
            return gameInfo?.gameId ?: 0L
        }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
