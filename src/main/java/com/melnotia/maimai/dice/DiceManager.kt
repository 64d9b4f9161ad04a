/*
 * Keeps one process-wide manager that shows and hides a dice fragment inside the host activity's
 * top layout container. init stores the activity and registers the dice-result notify type; open
 * and toggle rely on that stored activity, and close removes the fragment and drops its reference.
 * Each visible change is broadcast through GameVisibilityEvent, true after open and false after a
 * removal. clear disposes the composite and forgets the activity, and a hide-remind flag is
 * persisted in config storage.
 */
package com.melnotia.maimai.dice

import androidx.fragment.app.FragmentActivity
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.dice.notify.DiceResultNotify
import com.melnotia.maimai.events.GameVisibilityEvent
import com.melnotia.maimai.common.storage.config.ConfigStorage
import com.melnotia.maimai.notify.TypeRegistry
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlin.LazyThreadSafetyMode

class DiceManager private constructor(){

    private var fragmentActivity : FragmentActivity? = null
    private var compositeDisposable : CompositeDisposable? = null
    private var diceFragment : DiceFragment? = null

    fun init(context : FragmentActivity?){
        fragmentActivity = context
        registerNotify()
    }

    fun open(){
        // Any fragment already shown is removed first, so each open that gets past the activity
        // check builds a new DiceFragment.
        close()
        val context = fragmentActivity ?: return

        val transaction = context.supportFragmentManager?.beginTransaction()
        if (diceFragment == null){
            diceFragment = DiceFragment().apply {
                setOnBackPressedListener(object :
                    BaseFragment.OnBackPressedListener {
                    override fun onBackPressed(): Boolean {
                        // The back press is consumed only while both references are set, and
                        // closing then removes this fragment.
                        return if (fragmentActivity != null && diceFragment != null ){
                            close()
                            true
                        } else {
                            false
                        }
                    }
                })
                transaction?.add(R.id.fl_room_toplayout, this)
            }
            // Allowing state loss lets the add go through even after the activity has saved its
            // state.
            transaction?.commitAllowingStateLoss()
        } else {
            if (diceFragment?.isVisible == false && transaction != null) {
                transaction.show(diceFragment!!)
            }
            diceFragment?.initData()

        }
        GameVisibilityEvent.dispatch(true)
    }

    fun close(){
        // This does nothing without an activity or an open fragment, so GameVisibilityEvent(false) fires
        // only when a fragment was actually removed.
        val context = fragmentActivity ?: return
        val dice = diceFragment ?: return

        dice.setOnBackPressedListener(null)
        context.supportFragmentManager?.beginTransaction()?.run {
            remove(dice)
            commitAllowingStateLoss()
        }
        diceFragment = null
        GameVisibilityEvent.dispatch(false)
    }

    fun toggle(){
        if (diceFragment == null){
            open()
        } else {
            close()
        }
    }

    fun isHideRemind() : Boolean{
        // Defaults to false when the key is unset; setHideRemind only writes true, so this class
        // never turns the flag back off.
        return ConfigStorage.get("AppConfig", DiceManager.KEY_HIDE_REMIND, false) as Boolean
    }

    fun setHideRemind(){
        ConfigStorage.put("AppConfig", DiceManager.KEY_HIDE_REMIND, true)
    }

    private fun registerNotify(){
        TypeRegistry.register(NOTIFY_DICE_RESULT, DiceResultNotify::class.java)
    }

    fun clear(){

        disposeComposite()
        // A fragment of a destroyed activity is dropped; a room switch in the same activity keeps it.
        if (fragmentActivity?.isDestroyed != false) {
            diceFragment?.setOnBackPressedListener(null)
            diceFragment = null
        }
        fragmentActivity = null
    }

    private fun addObserver(d: Disposable) {
        // In RxJava, a disposed composite disposes anything added to it, so a fresh one replaces
        // it after clear.
        if (compositeDisposable == null || compositeDisposable!!.isDisposed) {
            compositeDisposable = CompositeDisposable()
        }
        compositeDisposable?.add(d)
    }

    private fun disposeComposite() {
        compositeDisposable?.dispose()
    }
    companion object{
        const val TAG = "DiceManager"
        /**
         * Created on first access under a lock, so all callers share one manager.
         */
        val instance  by lazy(LazyThreadSafetyMode.SYNCHRONIZED){DiceManager()}
        const val KEY_HIDE_REMIND = "KEY_HIDE_REMIND"
        private const val NOTIFY_DICE_RESULT = 120020L
    }
}
