package com.dalredex.xincheweishi.ui.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * One HomeDialogFragment page per device. changeData swaps in new pages; the old fragments are
 * removed from the fragment manager because every page reports POSITION_NONE.
 */
public class HomeDialogAdapter extends FragmentStatePagerAdapter {

    private ArrayList mFragments;

    public HomeDialogAdapter(FragmentManager fm, ArrayList fragments) {
        super(fm);
        mFragments = fragments;
    }

    public void changeData(FragmentManager fm, ArrayList fragments) {
        mFragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
