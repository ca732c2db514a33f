package com.brivira.iptvonline.adapters;

import androidx.e.a.d;
import androidx.e.a.i;
import androidx.e.a.m;

import com.brivira.iptvonline.fragments.ChannelsFragment;
import com.brivira.iptvonline.fragments.FavoriteFragment;

import java.util.ArrayList;
import java.util.List;

public final class ChannelsPagerAdapter extends m  {
    private List<d> fragments = new ArrayList<>();

    public ChannelsPagerAdapter(i fm) {
        super(fm);

        // Page order fixes the titles in b: index 0 is All Channels and index 1 is Favorites. Both
        // fragments are created once and reused.
        this.fragments.add(new ChannelsFragment());
        this.fragments.add(new FavoriteFragment());
    }

    @Override
    public final d a(int position) {
        return this.fragments.get(position);
    }

    @Override
    public final CharSequence b(int position) {
        // Any position other than 1 is titled "All Channels".
        if (position == 1) {
            return "Favorites";
        }
        return "All Channels";
    }
}
