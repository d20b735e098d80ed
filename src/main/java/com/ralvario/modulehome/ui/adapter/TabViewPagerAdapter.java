/*
 * Supplies fragment pages with two fixed tab titles to a ViewPager; the page count comes from the
 * title array, not from how many fragments were added.
 */
package com.ralvario.modulehome.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabViewPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragmentList = new ArrayList<>();

    private String[] menus = { "即将上课", "历史课程"};

    public TabViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return menus.length;
    }

    /**
     * Fragments must be added in tab order, one per title, before the pager requests pages,
     * because getItem indexes this list directly.
     */
    public void addFragment(Fragment fragment) {
        mFragmentList.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return menus[position];
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every page as changed, so notifyDataSetChanged makes the pager
        // destroy and re-instantiate all of its pages.
        return POSITION_NONE;
    }

}
