/*
 * Shows the caller's fragment list as pager pages: position n returns fragments.get(n), and the
 * page count is the list's size.
 */
package syvinor.com.os.ringtones.sounds.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Serves the pager's pages in the order of the given list.
 */
public class MyPagerAdapter extends FragmentPagerAdapter {
    /**
     * Kept as given, not copied, so the list must hold every page before the pager asks for one;
     * getCount reads its size on each call.
     */
    private ArrayList<Fragment> fragments;

    public MyPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, Context mContext) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
