/*
 * Feeds a ViewPager from two parallel lists, giving page i fragment i and title i. Both lists are
 * kept by reference, so later changes to the caller's lists show through.
 */
package com.galvivel.galvivel.view.module_explore;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 发现页面的分页适配器
 */
public class ExploreItemAdapter extends FragmentPagerAdapter {
    private List<ExploreItemFragment> list_fragment;
    private List<String>              list_Title;

    public ExploreItemAdapter(FragmentManager fm, List<ExploreItemFragment> list_fragment, List<String> list_Title) {
        super(fm);
        this.list_fragment = list_fragment;
        this.list_Title = list_Title;
    }

    /**
     * The page count comes from the titles, so the fragment list must hold at least that many
     * entries or getItem fails.
     */
    @Override
    public int getCount() {
        return list_Title.size();
    }

    @Override
    public Fragment getItem(int position) {
        return list_fragment.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo wraps the position; for example, position 5 with four titles gives title 1.
        return list_Title.get(position % list_Title.size());
    }
}
