/*
 * Keeps one process-wide manager that adds the lucky number fragment to the host activity's room
 * top layout and removes it again. init must run first, because open does nothing while no
 * activity is held. clear releases the activity and, if that activity is destroyed, the fragment
 * too. open and close report each change through GameVisibilityEvent, and two config flags
 * remember whether reminders were hidden.
 */
package com.melnotia.maimai.luckynumber

import androidx.fragment.app.FragmentActivity
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.common.storage.config.ConfigStorage
import com.melnotia.maimai.events.GameVisibilityEvent
import com.melnotia.maimai.luckynumber.bean.LuckyNumberInfo
import com.melnotia.maimai.luckynumber.notify.WinNotify
import com.melnotia.maimai.notify.TypeRegistry
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class LuckyNumberManager private constructor() {

    private var fragmentActivity: FragmentActivity? = null
    private var compositeDisposable: CompositeDisposable? = null

    var luckyNumberInfo  : LuckyNumberInfo? = null

    private var luckyNumberFragment: LuckyNumberFragment? = null

    companion object {
        const val TAG = "LuckyNumberManager"
        const val KEY_HIDE_REMIND = "Key_LuckyNumber_Hide_Remind"
        const val KEY_HIDE_WITHDRAW = "Key_LuckyNumber_Hide_WithDraw"
        /**
         * Created on first access under a lock, so concurrent first callers share one instance.
         */
        val instance: LuckyNumberManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            LuckyNumberManager()
        }

        /**
         * Notification type id that registerNotify maps to WinNotify.
         */
        private const val NOTIFY_LUCKYNUMBER = 130030L

    }

    fun init(activity: FragmentActivity?) {
        fragmentActivity = activity
        registerNotify()
    }

    private fun registerNotify() {
        TypeRegistry.register(NOTIFY_LUCKYNUMBER, WinNotify::class.java)
    }

    fun open() {
        if (fragmentActivity == null) {
            return
        }
        // With an activity held, close always nulls luckyNumberFragment, so the branch below
        // creates and adds a new fragment each time.
        close()
        val fragmentTransaction = fragmentActivity?.supportFragmentManager?.beginTransaction()
        if (luckyNumberFragment == null) {
            luckyNumberFragment = LuckyNumberFragment()
            luckyNumberFragment?.setOnBackPressedListener(object : BaseFragment.OnBackPressedListener {
                // Closes the panel and consumes the back press while both an activity and a
                // fragment are held; otherwise the press is left unhandled.
                override fun onBackPressed(): Boolean {
                    if (fragmentActivity != null && luckyNumberFragment != null) {
                        close()
                        return true
                    }
                    return false
                }
            })
            fragmentTransaction?.add(R.id.fl_room_toplayout, luckyNumberFragment!!)
            // Allowing state loss avoids an IllegalStateException when committing after the
            // activity saved its state, but the change may be lost on restore.
            fragmentTransaction?.commitAllowingStateLoss()
        } else {
            luckyNumberFragment?.let {
                if (!it.isVisible) {
                    fragmentTransaction?.show(it)
                }
                it.initData()
            }
        }
        GameVisibilityEvent.dispatch(true)
    }

    fun close() {
        if (fragmentActivity != null && luckyNumberFragment != null) {
            // Unhooks the back listener so the removed fragment can no longer call close.
            luckyNumberFragment?.setOnBackPressedListener(null)
            val fragmentTransaction = fragmentActivity?.supportFragmentManager?.beginTransaction()
            luckyNumberFragment?.let {
                fragmentTransaction?.remove(it)
                fragmentTransaction?.commitAllowingStateLoss()
            }
            luckyNumberFragment = null
            GameVisibilityEvent.dispatch(false)
        }
    }

    /**
     * The fragment reference stands for the open state: null means closed.
     */
    fun toggle() {
        if (luckyNumberFragment == null) {
            open()
        } else {
            close()
        }
    }

    fun isHideRemindChip(): Boolean {
        // Reads from the AppConfig group and stays false until hideRemindChip stores true.
        return ConfigStorage.get("AppConfig", KEY_HIDE_REMIND, false) as Boolean
    }

    fun hideRemindChip() {
        ConfigStorage.put("AppConfig", KEY_HIDE_REMIND, true)
    }

    fun isHideRemindWithDraw(): Boolean {
        return ConfigStorage.get("AppConfig", KEY_HIDE_WITHDRAW, false) as Boolean
    }

    fun hideRemindWithDraw() {
        ConfigStorage.put("AppConfig", KEY_HIDE_WITHDRAW, true)
    }

    fun clear() {
        disposeComposite()
        // A fragment of a destroyed activity is dropped; a room switch in the same activity keeps it.
        if (fragmentActivity?.isDestroyed != false) {
            luckyNumberFragment?.setOnBackPressedListener(null)
            luckyNumberFragment = null
        }
        // Without an activity, open returns early until init is called again.
        fragmentActivity = null
    }

    /**
     * Adds the disposable, creating a new container when none exists or the old one is disposed.
     */
    private fun addObserver(disposable: Disposable) {
        if (compositeDisposable == null || compositeDisposable!!.isDisposed) {
            compositeDisposable = CompositeDisposable()
        }
        compositeDisposable?.add(disposable)
    }

    /**
     * A disposed composite stays disposed; addObserver replaces it with a new container on the
     * next add.
     */
    private fun disposeComposite() {
        compositeDisposable?.dispose()
    }
}
