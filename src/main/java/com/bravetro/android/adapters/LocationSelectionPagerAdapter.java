/*
 * Supplies a ViewPager with three location tabs, All, Recommended and Favorites, each a
 * LocationSelectionFragment of the matching type. It keeps the favorites fragment that
 * instantiateItem returns so refreshFavoriteList can tell it to reload; before that tab is first
 * instantiated the refresh does nothing.
 */
package com.bravetro.android.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bravetro.android.R;
import com.bravetro.android.fragments.LocationSelectionFragment;

public class LocationSelectionPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    /**
     * Set by instantiateItem for position 2; null until then.
     */
    private LocationSelectionFragment favoritesFragment;

    public LocationSelectionPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {

        // Creates a fresh fragment; FragmentPagerAdapter calls this only when no fragment exists
        // yet for the position.
        if (position == 0) {
            return LocationSelectionFragment.newInstance(LocationSelectionFragment.LocationType.PUBLIC);
        } else if (position == 1) {
            return LocationSelectionFragment.newInstance(LocationSelectionFragment.LocationType.RECOMMENDED);
        } else if (position == 2) {
            return LocationSelectionFragment.newInstance(LocationSelectionFragment.LocationType.FAVORITE);
        }
        // Not reached for the three positions getCount allows.
        return null;
    }

    /**
     * Keeps the Favorites tab's fragment, also when the fragment manager restores it after the
     * activity is recreated and getItem is not called.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        if (position == 2) {
            favoritesFragment = (LocationSelectionFragment) fragment;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Titles follow the same position order as getItem.
        if (position == 0) {
            return context.getString(R.string.All);
        } else if (position == 1) {
            return context.getString(R.string.recommended);
        } else if (position == 2) {
            return context.getString(R.string.Favorites);
        }
        return null;
    }


    public void refreshFavoriteList() {
        if (favoritesFragment != null) {
            favoritesFragment.refreshList();
        }
    }
}
