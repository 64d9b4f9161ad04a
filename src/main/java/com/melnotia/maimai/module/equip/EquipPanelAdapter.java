/*
 * Pager adapter with one EquipFragment per EquipItem, using the item's equipType as the argument
 * and its name as the tab title. Fragments are cached by position in a SparseArray.
 * instantiateItem swaps in the cached fragment whenever the FragmentManager returns a different
 * one, which keeps the selection listener wired. Selections from a fragment are forwarded with the
 * pager's current page as the panel index.
 */
package com.melnotia.maimai.module.equip;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.melnotia.maimai.net.model.Equip;

import java.util.List;

public class EquipPanelAdapter extends FragmentPagerAdapter {

    private SparseArray<EquipFragment> fragments;
    private FragmentManager fragmentManager;
    private List<EquipItem> items;
    private ViewPager viewPager;

    /**
     * Must be called before any selection is forwarded, since the forwarding listener reads
     * viewPager.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        this.viewPager.setAdapter(this);
    }

    public EquipPanelAdapter(FragmentManager fm, List<EquipItem> items) {
        super(fm);
        this.fragmentManager = fm;
        fragments = new SparseArray<>();
        this.items = items;
    }

    /**
     * Creates each position's fragment only once, wiring its listener and the type argument, then
     * serves it from the cache.
     */
    @Override public Fragment getItem(int position) {
        if (fragments.get(position) == null) {
            EquipFragment fragment = EquipFragment.newInstance();
            fragment.setListener(new EquipFragment.OnEquipSelectListener() {
                @Override public void onEquipSelected(Equip equip, int position) {
                    if (listener != null) {
                        // The panel index is the pager's current item, not necessarily the
                        // position this fragment was built for.
                        listener.onEquipSelected(equip, viewPager.getCurrentItem(), position);
                    }
                }
            });

            Bundle bundle = new Bundle();
            bundle.putInt(EquipFragment.ARG_KEY_TYPE, items.get(position).equipType);
            fragment.setArguments(bundle);

            fragments.put(position, fragment);
            return fragment;
        }
        return fragments.get(position);
    }

    /**
     * A fragment the FragmentManager returns that is not the cached one is removed. The cached or
     * new one is then added under the same tag in this container, committed with possible state
     * loss.
     */
    @Override public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        String tag = fragment.getTag();
        if (fragment != fragments.get(position)) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.remove(fragment);
            fragment = getItem(position);
            ft.add(container.getId(), fragment, tag);
            ft.attach(fragment);
            ft.commitAllowingStateLoss();
        }
        return fragment;
    }

    @Override public int getCount() {
        return items.size();
    }

    @Override public CharSequence getPageTitle(int position) {
        return items.get(position).name;
    }

    public interface OnPanelEquipSelectListener {
        void onEquipSelected(Equip equip, int panelIndex, int pageIndex);
    }

    private OnPanelEquipSelectListener listener;

    public void setListener(OnPanelEquipSelectListener listener) {
        this.listener = listener;
    }
}
