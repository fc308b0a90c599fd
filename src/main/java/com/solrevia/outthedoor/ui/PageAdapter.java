package com.solrevia.outthedoor.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per fragment. titles needs an entry for every fragment index, or getPageTitle throws.
 */
public class PageAdapter extends FragmentPagerAdapter {

    List<Fragment> fragments;
    String[] titles;

    public PageAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }


    @Override
    public Fragment getItem(int position) {
        // Fragments are returned as stored, so the list must stay in page order.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
