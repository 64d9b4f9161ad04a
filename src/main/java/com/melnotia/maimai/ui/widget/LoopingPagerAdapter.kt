/*
 * Wraps realPageCount fragments in a FragmentPagerAdapter, adding a duplicate page before the
 * first and after the last so a pager can wrap around. getItem turns each pager position into a
 * real index before asking getRealItem for a fragment. instantiateItem and destroyItem keep a map
 * of live fragments keyed by pager position, and setPrimaryItem records the current position used
 * by getActiveFragment and getRealPosition.
 */
package com.melnotia.maimai.ui.widget

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

abstract class LoopingPagerAdapter<T : Fragment>(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    /**
     * Keys are pager positions, not real indices, so the first and last real pages can each be
     * held under two keys.
     */
    private val registeredFragments = SparseArray<T>()
    private var currentPagerPosition: Int = 0

    abstract val realPageCount: Int

    override fun instantiateItem(container: ViewGroup, position: Int): T {
        val item = super.instantiateItem(container, position)
        val fragment = item as T
        registeredFragments.put(position, fragment)
        onInstantiateItem(position)
        return fragment
    }

    override fun getItem(position: Int): T {
        return getRealItem(mapPagerPositionToRealPosition(position))
    }

    override fun getCount(): Int {
        return if (realPageCount <= 0) 0 else realPageCount + 2  // one extra page on each side for looping
    }

    protected abstract fun getRealItem(position: Int): T

    override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
        super.setPrimaryItem(container, position, item)
        currentPagerPosition = position
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        registeredFragments.remove(position)
        super.destroyItem(container, position, obj)
        onDestroyItem(position)
    }

    fun getRegisteredFragment(position: Int): T {
        return registeredFragments.get(position)
    }

    fun getActiveFragment(): T {
        return registeredFragments.get(currentPagerPosition)
    }

    protected open fun onInstantiateItem(position: Int) {
        //Override if need be
    }

    protected open fun onDestroyItem(position: Int) {
        //Override if need be
    }

    fun getRealPosition(position: Int = currentPagerPosition): Int {
        return mapPagerPositionToRealPosition(position)
    }

    /**
     * With realPageCount 3 (count 5), pager 0 maps to 2, pager 4 maps to 0, and pagers 1 to 3 map
     * to 0 to 2.
     */
    private fun mapPagerPositionToRealPosition(pagerPosition: Int): Int {
        var i = pagerPosition
        return if (i == 0) {
            realPageCount - 1
        } else if (i == realPageCount + 1) {
            0
        } else {
            i - 1
        }
    }
}
