package com.melnotia.maimai.ludo

import androidx.fragment.app.FragmentActivity
import com.melnotia.log.Logger
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.common.storage.config.ConfigStorage
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.floatingview.FloatingMagnetListener
import com.melnotia.maimai.floatingview.FloatingMagnetView
import com.melnotia.maimai.ludo.api.LudoRequests
import com.melnotia.maimai.ludo.bean.LudoInfo
import com.melnotia.maimai.ludo.bean.LudoState
import com.melnotia.maimai.ludo.floatview.LudoFloatView
import com.melnotia.maimai.ludo.utils.LudoEvent
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * The room's ludo session: the current game's info, the panel (create or join page) and the
 * float view that stands for a waiting or running game while the panel is closed.
 */
class LudoManager private constructor() {

    companion object {
        const val TAG = "LudoManager"
        const val KEY_HIDE_REMIND = "Key_Ludo_Hide_Remind"

        private val instance: LudoManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LudoManager() }

        @JvmStatic
        fun session(): LudoManager {
            return instance
        }
    }

    private var fragmentActivity: FragmentActivity? = null
    private var dialog: LudoDialog? = null
    private var info: LudoInfo? = null
    private var compositeDisposable: CompositeDisposable? = null

    fun info(): LudoInfo? {
        return info
    }

    /**
     * Stores the server's latest game info and redraws the open pages and the float view.
     * A null info (a failed answer) keeps the previous one.
     */
    fun updateInfo(newInfo: LudoInfo?) {
        if (newInfo == null) {
            return
        }
        val wasCreate = isCreatePage(info)
        info = newInfo
        EventBusHelper.postMessage(LudoEvent.UpdateMainEvent())
        // A game created (or ended) while the panel is open switches its page.
        if (dialog != null && wasCreate != isCreatePage(newInfo)) {
            dialog?.showPage(isCreatePage(newInfo))
        }
        updateFloat()
    }

    /**
     * Reloads the game info (source: LudoRequests.SOURCE_*) and shows the create page (true) or the
     * join page (false) in the open panel.
     */
    fun updateState(create: Boolean, source: Int) {
        dialog?.showPage(create)
        requestInfo(source, false)
    }

    fun initialize(activity: FragmentActivity) {
        this.fragmentActivity = activity
        LudoFloatView.instance.show()
        LudoFloatView.instance.setListener(object : FloatingMagnetListener {
            override fun onRemove(magnetView: FloatingMagnetView?) {
            }

            override fun onClick(magnetView: FloatingMagnetView?) {
                open()
            }
        })
        requestInfo(LudoRequests.SOURCE_FIRST, false)
    }

    fun open() {
        requestInfo(LudoRequests.SOURCE_SECOND, true)
    }

    /**
     * The room turned the game off: the panel and the float view go away, the session stays.
     */
    fun close() {
        dialog?.dismissAllowingStateLoss()
        dialog = null
        LudoFloatView.instance.detachFrom(fragmentActivity)
    }

    /**
     * Leaving the room: everything of this session is dropped.
     */
    fun clear() {
        close()
        compositeDisposable?.dispose()
        info = null
        fragmentActivity = null
    }

    /**
     * True when the gold prompt may be skipped: the user ticked "don't remind again" and the
     * balance covers the game's stake.
     */
    fun hasEnoughGold(): Boolean {
        val hidden = ConfigStorage.get("AppConfig", KEY_HIDE_REMIND, false) as Boolean
        val current = info ?: return hidden
        return hidden && current.balance >= current.amount
    }

    fun hideReminder() {
        ConfigStorage.put("AppConfig", KEY_HIDE_REMIND, true)
    }

    fun log(message: String) {
        Logger.tag(TAG).debug(message)
    }

    private fun isCreatePage(current: LudoInfo?): Boolean {
        return current == null || current.gameId <= 0 || current.state == LudoState.STATE_END
    }

    private fun requestInfo(source: Int, showPanel: Boolean) {
        val disposable = LudoRequests.getGameInfo(RoomManagerUtils.getRoomId(), source)
            .subscribeWith(object : HttpResponseObserver<HttpResponse<LudoInfo>>() {
                override fun onSuccess(response: HttpResponse<LudoInfo>?) {
                    updateInfo(response?.data)
                    if (showPanel) {
                        openPanel()
                    }
                }

                override fun onFailure(e: BaseException?) {
                    log("info failed: ${e?.message}")
                    if (showPanel) {
                        e?.showServerMsg()
                    }
                }
            })
        addObserver(disposable)
    }

    private fun openPanel() {
        val activity = fragmentActivity ?: return
        val shown = LudoDialog.show(activity.supportFragmentManager, isCreatePage(info))
        dialog = shown
        shown?.setOnDismissListener {
            if (dialog === shown) {
                dialog = null
                updateFloat()
            }
        }
        LudoFloatView.instance.detachFrom(activity)
    }

    /**
     * The float view shows while a game waits or runs and the panel is closed.
     */
    private fun updateFloat() {
        if (dialog != null) {
            return
        }
        if (isCreatePage(info)) {
            LudoFloatView.instance.detachFrom(fragmentActivity)
        } else {
            LudoFloatView.instance.attachTo(fragmentActivity)
        }
    }

    private fun addObserver(disposable: Disposable) {
        if (compositeDisposable == null || compositeDisposable!!.isDisposed) {
            compositeDisposable = CompositeDisposable()
        }
        compositeDisposable?.add(disposable)
    }
}
