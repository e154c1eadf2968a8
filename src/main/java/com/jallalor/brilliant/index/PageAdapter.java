/*
 * Supplies the index pager's two pages, a DeviceFragment at position 0 and a GroupFragment at
 * position 1, with titles taken from string resources.
 */
package com.jallalor.brilliant.index;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jallalor.brilliant.R;
import com.jallalor.brilliant.device.DeviceFragment;
import com.jallalor.brilliant.group.GroupFragment;

public class PageAdapter extends FragmentPagerAdapter {
    private Context context;
    private FragmentManager fm;
    private static final String TAG_LAMPS = "Lamps";
    private static final String TAG_SCENES = "Scenes";

    PageAdapter(FragmentManager fm, Context context) {
        super(fm);
        // This is the manager also given to the superclass, and it is kept for tag lookups of
        // existing fragments.
        this.fm = fm;
        this.context = context;
    }


    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                // A fragment already registered under this tag is reused, and otherwise a new one
                // is built.
                fragment = fm.findFragmentByTag(TAG_LAMPS);
                if (fragment == null) {
                    fragment = new DeviceFragment();
                }
                break;
            case 1:
                fragment = fm.findFragmentByTag(TAG_SCENES);
                if (fragment == null) {
                    fragment = new GroupFragment();
                }
                break;
            // Positions past 1 return null, and getCount keeps the pager from asking for them.
            default:
                break;
        }
        return fragment;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.lamps);
            case 1:
                return context.getString(R.string.scenes);
            default:
                // This is reached only for positions other than 0 and 1; for example, 3 gives
                // "Page 3".
                return "Page " + position;
        }
    }

    @Override
    public int getCount() {
        // The count is fixed at two to match the cases handled in getItem and getPageTitle.
        return 2;
    }
}
