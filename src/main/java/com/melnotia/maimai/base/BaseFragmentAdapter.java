/*
 * Pager adapter over a list of fragments with matching page titles, taking the titles as an array
 * or a list. A null fragment list counts as zero pages and is replaced by a new list when
 * addFragment is called, and setPrimaryItem records the page on screen so getCurrentFragment can
 * return it.
 */
package com.melnotia.maimai.base;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 基类FragmentAdapter
 */

public class BaseFragmentAdapter extends FragmentPagerAdapter {

    protected List<Fragment> fragments;
    protected String[] titles;
    Fragment currentFragment;

    public BaseFragmentAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        // Only the local parameter is replaced and then stored, so a null list becomes an empty
        // list.
        if (fragments == null) {
            fragments = new ArrayList<>();
        }
        this.fragments = fragments;
        this.titles = titles;
    }

    public BaseFragmentAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        String[] stringTitles = new String[titles.size()];
        titles.toArray(stringTitles);
        this.fragments = fragments;
        this.titles = stringTitles;
    }

    public void addFragment(Fragment fragment) {
        if (isNoFragments()) {
            fragments = new ArrayList<>();
        }
        fragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return isNoFragments() ? null : fragments.get(position);
    }

    @Override
    public int getCount() {
        return isNoFragments() ? 0 : fragments.size();
    }

    public boolean isNoFragments() {
        return fragments == null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Indexed directly, so titles needs an entry for every page position.
        return titles[position];
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Recorded before the superclass call; stays null until the pager first reports a primary
        // item.
        currentFragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }
}
