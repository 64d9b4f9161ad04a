/*
 * A process-wide singleton shows and hides a VegetableFragment over the room layout of the
 * activity given to setFragmentActivity. open adds a new fragment whose back press closes it, and
 * close removes it, each announcing the change through GameVisibilityEvent. clear drops the
 * activity, so open and close do nothing until one is set again. The singleton also keeps the food
 * config for id lookups and a stored flag for hiding a reminder.
 */
package com.melnotia.maimai.vegetable

import androidx.fragment.app.FragmentActivity
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.common.storage.config.ConfigStorage
import com.melnotia.maimai.events.GameVisibilityEvent
import com.melnotia.maimai.vegetable.bean.Vegetable
import com.melnotia.maimai.vegetable.bean.VegetableInfo
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class VegetableManager private constructor() {

    private var fragmentActivity: FragmentActivity? = null

    private var compositeDisposable: CompositeDisposable? = null

    private var vegetableFragment: VegetableFragment? = null

    var vegetableState: Int = 1

    var vegetableInfo: VegetableInfo? = null

    fun setFragmentActivity(fragmentActivity: FragmentActivity?) {
        this.fragmentActivity = fragmentActivity
    }

    fun open() {
        if (fragmentActivity == null) {
            return
        }
        // close() removes and nulls any current fragment, so the add path below then runs with a
        // new fragment.
        close()

        // 获取Fragment管理器和事务

        val beginTransaction= fragmentActivity?.supportFragmentManager?.beginTransaction()

        if (vegetableFragment==null) {
            vegetableFragment = VegetableFragment()
            vegetableFragment?.setOnBackPressedListener(object : BaseFragment.OnBackPressedListener{
                // Returns true, consuming the back press, only while both an activity and a
                // fragment are set; otherwise back handling continues.
                override fun onBackPressed(): Boolean {
                    if (fragmentActivity!=null){
                        if (vegetableFragment!=null){
                            close()
                            return true
                        }
                    }
                    return false
                }
            })
            beginTransaction?.add(R.id.fl_room_toplayout,vegetableFragment!!)
            // commitAllowingStateLoss lets the add go through after the activity has saved its
            // state, though the change may then be lost on restore.
            beginTransaction?.commitAllowingStateLoss()
        }else{
            if (vegetableFragment!=null){
                if (!vegetableFragment!!.isVisible){
                    beginTransaction?.show(vegetableFragment!!)
                }
            }
            vegetableFragment?.initData()
        }

        GameVisibilityEvent.dispatch(true)

    }

    fun close() {
        // 获取Fragment管理器和事务
        if (fragmentActivity!=null){
            if (vegetableFragment!=null){
                vegetableFragment?.setOnBackPressedListener(null)
                val beginTransaction= fragmentActivity?.supportFragmentManager?.beginTransaction()
                beginTransaction?.remove(vegetableFragment!!)
                beginTransaction?.commitAllowingStateLoss()
                vegetableFragment = null
                // Hidden is announced only when a fragment was really removed, so a close with
                // nothing shown dispatches nothing.
                GameVisibilityEvent.dispatch(false)
            }
        }
    }

    fun toggle() {
        // Decides by whether a fragment reference exists, not by whether it is visible.
        if (vegetableFragment == null){
            open()
        }else{
            close()
        }
    }

    fun isHideRemind(): Boolean {
        // Defaults to false when nothing is stored under the key in the "AppConfig" store.
        return ConfigStorage.get("AppConfig", KEY_HIDE_REMIND, false) as Boolean
    }

    fun hideRemind() {
        ConfigStorage.put("AppConfig", KEY_HIDE_REMIND, true)
    }

    fun findVegetableById(foodId: Int?): Vegetable? {
        // Returns the first entry with a matching foodId, or null when the info, its list or a
        // match is absent.
        vegetableInfo?.foodConfigList?.forEach {
            if (foodId == it.foodId) {
                return it
            }
        }
        return null
    }

    /**
     * Disposes subscriptions and drops the activity, and the fragment once the activity is
     * destroyed; a room switch in the same activity keeps it. Open and close then do nothing until
     * an activity is set again.
     */
    fun clear() {
        disposeComposite()
        // The check is also true when no activity is set, so the fragment reference is dropped in
        // that case too.
        if (fragmentActivity?.isDestroyed != false) {
            vegetableFragment?.setOnBackPressedListener(null)
            vegetableFragment = null
        }
        fragmentActivity = null
    }

    private fun addObserver(observer: Disposable) {
        // After clear, the old composite is disposed and would dispose anything added to it, so a
        // fresh one is created.
        if (compositeDisposable == null || compositeDisposable!!.isDisposed) {
            compositeDisposable = CompositeDisposable()
        }
        compositeDisposable!!.add(observer)
    }

    private fun disposeComposite() {
        if (compositeDisposable != null) {
            compositeDisposable!!.dispose()
        }
    }

    companion object {
        const val TAG = "VegetableManager"
        const val KEY_HIDE_REMIND = "Key_Vegetable_Hide_Remind"
        val instance: VegetableManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { VegetableManager() }
    }
}
