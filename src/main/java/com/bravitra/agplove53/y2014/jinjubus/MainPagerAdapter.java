/*
 * Supplies a four-page pager. Positions 0 to 3 map to the bookmark, route, station and schedule
 * fragments. Each page title comes from the matching string resource, upper-cased in the device's
 * default locale.
 */
package com.bravitra.agplove53.y2014.jinjubus;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bravitra.agplove53.y2014.jinjubus.util.Logger;

import java.util.Locale;

/**
 * 메인 페이지 어댑터
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    public static final String TAG = "MainFragmentPagerAdapter";
    /**
     * Only the two-argument constructor sets this field, and getPageTitle dereferences it, so an
     * adapter built with the one-argument constructor must not be asked for titles.
     */
    Context context;

    public MainPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;

        Logger.info(TAG, "MainFragmentPagerAdapter" + " MainFragmentPagerAdapter");
    }

    public MainPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it holds no fragment for the position, so each
        // call creates a new instance. Any position outside 0 to 3 returns null.
        Fragment fragment = null;

        switch (position) {
            case 0:
                fragment = new BookMarkFragment();
                break;
            case 1:
                fragment = new RouteFragment();
                break;
            case 2:
                fragment = new StationFragment();
                break;
            case 3:
                fragment = new ScheduleFragment();
                break;
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Locale l = Locale.getDefault();
        switch (position) {
            case 0:
                return context.getString(R.string.bookmark).toUpperCase(l);
            case 1:
                return context.getString(R.string.route).toUpperCase(l);
            case 2:
                return context.getString(R.string.station).toUpperCase(l);
            case 3:
                return context.getString(R.string.schedule).toUpperCase(l);
        }
        return null;
    }

    @Override
    public int getCount() {
        return 4;
    }
}
