package com.brivira.iptvonline.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brivira.iptvonline.fragments.ChannelsFragment;
import com.brivira.iptvonline.fragments.FavoriteFragment;

import java.util.ArrayList;
import java.util.List;

public final class ChannelsPagerAdapter extends FragmentPagerAdapter  {
    private List<Fragment> fragments = new ArrayList<>();

    public ChannelsPagerAdapter(FragmentManager fm) {
        super(fm);

        // Page order fixes the titles in getPageTitle: index 0 is All Channels and index 1 is Favorites. Both
        // fragments are created once and reused.
        this.fragments.add(new ChannelsFragment());
        this.fragments.add(new FavoriteFragment());
    }

    @Override
    public final Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public final int getCount() {
        return this.fragments.size();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        // Any position other than 1 is titled "All Channels".
        if (position == 1) {
            return "Favorites";
        }
        return "All Channels";
    }
}
