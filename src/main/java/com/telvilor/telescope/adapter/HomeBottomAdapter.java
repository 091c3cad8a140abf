/*
 * Feeds a fragment pager two pages. Position 0 builds a LoupeFragment, and any other position
 * builds a MyFragment; since getCount is 2, that other position is 1.
 */
package com.telvilor.telescope.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telvilor.telescope.fragment.LoupeFragment;
import com.telvilor.telescope.fragment.MyFragment;

/**
 * 首页底部导航对应的页面:0 工具,1 我的
 */
public class HomeBottomAdapter extends FragmentPagerAdapter {

    public HomeBottomAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            // A new fragment is built on each call. FragmentPagerAdapter calls getItem only when
            // it holds no fragment for that position.
            return new LoupeFragment();
        }
        return new MyFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
