/*
 * Runs one shared game feature for an activity through its lifecycle. The flow is init, then open
 * or close, then clear. Init binds the activity, registers two notify types and the event-bus
 * receiver, and asks the server whether a game is running before it attaches the floating view.
 * Open fetches the game info again and shows either the create dialog, a toast or the info dialog.
 * The floating view is detached while the info dialog is up and re-attached on close if the game
 * is not closed. Every request goes into one CompositeDisposable, which clear disposes.
 */
package com.melnotia.maimai.bigwinner

import android.content.DialogInterface
import android.text.TextUtils

import androidx.fragment.app.FragmentActivity

import com.melnotia.log.Logger
import com.melnotia.maimai.UserSession
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.bigwinner.bean.BigWinnerGame
import com.melnotia.maimai.bigwinner.bean.BigWinnerInfo
import com.melnotia.maimai.bigwinner.dialog.BigWinnerDialog
import com.melnotia.maimai.bigwinner.dialog.CreateDialog
import com.melnotia.maimai.bigwinner.floatview.BigWinFloatView
import com.melnotia.maimai.bigwinner.api.BigWinnerRequests
import com.melnotia.maimai.bigwinner.notify.RoundNotify
import com.melnotia.maimai.bigwinner.notify.StateNotify
import com.melnotia.maimai.common.storage.config.ConfigStorage
import com.melnotia.maimai.common.util.ListUtils
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.floatingview.FloatingMagnetListener
import com.melnotia.maimai.floatingview.FloatingMagnetView
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.notify.TypeRegistry
import com.melnotia.maimai.utils.GsonUtils
import com.melnotia.maimai.utils.ToastUtils
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BigWinnerManager private constructor() {

    companion object {
        const val TAG = "BigWinnerManager"

        const val KEY_HIDE_REMIND = "Key_BigWinner_Hide_Remind"

        /**
         * The single instance is created lazily under a lock. The private constructor means
         * callers must go through this property.
         */
        val instance: BigWinnerManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { BigWinnerManager() }

        private const val NOTIFY_State = 130033L
        private const val NOTIFY_Round = 130034L
    }

    /**
     * Set by init and nulled by clear. It hosts the floating view and gives the fragment manager
     * for both dialogs, so calls made after clear pass null.
     */
    private var fragmentActivity: FragmentActivity? = null
    private var infoDialog: BaseDialog? = null

    private var compositeDisposable: CompositeDisposable? = null


    /**
     * Replaced by each successful open. StateNotify also replaces gameInfo.
     */
    var levelAmount: List<Int>? = null
    var gameInfo: BigWinnerGame? = null
    /**
     * Round notifications set this to true, which stops state notifications from overwriting
     * gameInfo. Init, openDialog and closeDialog set it back to false.
     */
    var isShowIngResult = false

    fun isHideRemindChip(): Boolean {
        // The stored value defaults to false and is cast to Boolean.
        return ConfigStorage.get("AppConfig", KEY_HIDE_REMIND, false) as Boolean
    }

    fun hideRemindChip() {
        ConfigStorage.put("AppConfig", KEY_HIDE_REMIND, true)

    }

    /**
     * The notify types are registered before the view is shown. A tap on the floating view calls
     * open. The view is attached only after shouldFloatView confirms an open game.
     */
    fun init(fragmentActivity: FragmentActivity) {
        this.fragmentActivity = fragmentActivity
        isShowIngResult = false
        registerNotify()
        BigWinFloatView.instance.show()
        BigWinFloatView.instance.setListener(object : FloatingMagnetListener {
            override fun onClick(magnetView: FloatingMagnetView?) {
                open()
            }

            override fun onRemove(magnetView: FloatingMagnetView?) {
            }
        })
        shouldFloatView()
    }


    private fun shouldFloatView() {
        val disposable = BigWinnerRequests.getBigWinnerInfo()
            .subscribeWith(object : HttpResponseObserver<HttpResponse<BigWinnerInfo?>?>() {
                override fun onSuccess(response: HttpResponse<BigWinnerInfo?>?) {
                    // The view is attached only when a game exists and isClose() is false. A
                    // missing or closed game leaves it detached.
                    if (response?.data?.game != null && response.data?.game?.isClose() == false) {
                        BigWinFloatView.instance
                            .attachTo(fragmentActivity)
                    }
                }

                override fun onFailure(baseException: BaseException?) {
                    baseException?.printStackTrace()
                }

            })
        addObserver(disposable)
    }

    fun meInGame(): Boolean {
        // A null or empty player list returns false. Otherwise it returns true as soon as a
        // player's uid matches the session uid.
        if (ListUtils.isEmpty(gameInfo?.players)) return false
        gameInfo?.players.orEmpty().forEachIndexed { _, bigWinnerInfo ->
            if (bigWinnerInfo.uid == UserSession.getUid()) return true
        }
        return false
    }

    fun open() {
        val disposable = BigWinnerRequests.getBigWinnerInfo()
            .subscribeWith(object : HttpResponseObserver<HttpResponse<BigWinnerInfo?>?>() {
                override fun onSuccess(response: HttpResponse<BigWinnerInfo?>?) {
                    levelAmount = response?.data?.levelAmount
                    gameInfo = response?.data?.game
                    // With no game, any info dialog is closed. The room owner gets the create
                    // dialog. Everyone else gets a toast and the floating view is removed.
                    if (gameInfo == null) {
                        closeDialog()
                        if (RoomManagerUtils.isMatchRoomOwner()) {
                            CreateDialog.show(fragmentActivity?.supportFragmentManager)
                        } else {
                            ToastUtils.showToast(R.string.bigwin_not_start)
                            BigWinFloatView.instance.detachFrom(fragmentActivity)
                        }
                    } else {
                        openDialog()
                    }
                }

                override fun onFailure(baseException: BaseException?) {
                    if (!TextUtils.isEmpty(baseException?.message)) {
                        ToastUtils.showToast(baseException?.message)
                    }
                }

            })
        addObserver(disposable)
    }

    fun openDialog() {
        isShowIngResult = false
        infoDialog = BigWinnerDialog.show(fragmentActivity?.supportFragmentManager)
        // Any way the dialog is dismissed goes through closeDialog. That clears infoDialog and may
        // bring the floating view back.
        infoDialog?.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialogInterface: DialogInterface?) {
                closeDialog()
            }
        })
        BigWinFloatView.instance.detachFrom(fragmentActivity)
    }

    fun closeDialog() {
        // This is reached both directly and from the dismiss listener. Clearing infoDialog lets
        // state notifications control the floating view again.
        isShowIngResult = false
        infoDialog?.dismissAllowingStateLoss()
        infoDialog = null
        if (gameInfo != null && gameInfo?.isClose() == false) {
            BigWinFloatView.instance.attachTo(fragmentActivity)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStateNotify(stateNotify: StateNotify) {
        Logger.tag(TAG).debug("onState:${GsonUtils.toJson2(stateNotify)}")
        // Example: after a RoundNotify, a StateNotify carrying a game leaves gameInfo unchanged.
        // Visibility below is still computed from the earlier gameInfo.
        if (!isShowIngResult) {
            if (stateNotify.game != null) {
                gameInfo = stateNotify.game
            }
        }
        // While the info dialog is open, the floating view stays detached whatever the game state.
        if (infoDialog == null) {
            if (gameInfo != null && gameInfo?.isClose() == false) {
                BigWinFloatView.instance.attachTo(fragmentActivity)
            } else {
                BigWinFloatView.instance.detachFrom(fragmentActivity)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoundNotify(roundNotify: RoundNotify) {
        Logger.tag(TAG).debug("onRound:${GsonUtils.toJson2(roundNotify)}")
        // This only raises the flag. The next init, openDialog or closeDialog lowers it again.
        if (!isShowIngResult) {
            isShowIngResult = true
        }
    }

    private fun registerNotify() {
        TypeRegistry.register(NOTIFY_State, StateNotify::class.java)
        TypeRegistry.register(NOTIFY_Round, RoundNotify::class.java)
        EventBusHelper.registerMessageReceiver(this)
    }

    /**
     * This detaches the view, stops events and cancels pending requests. gameInfo and levelAmount
     * are kept.
     */
    fun clear() {
        BigWinFloatView.instance.detachFrom(fragmentActivity)
        EventBusHelper.unregisterMessageReceiver(this)
        disposeComposite()
        fragmentActivity = null
    }

    private fun addObserver(disposable: Disposable) {
        // A new composite replaces a disposed one, so requests made after clear and a later init
        // are still tracked.
        if (null == compositeDisposable || compositeDisposable!!.isDisposed) {
            compositeDisposable = CompositeDisposable()
        }
        compositeDisposable?.add(disposable)
    }

    /**
     * 用于销毁
     */
    private fun disposeComposite() {
        compositeDisposable?.dispose()
    }
}
