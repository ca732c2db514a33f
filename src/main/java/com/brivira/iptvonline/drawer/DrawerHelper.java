/*
 * Builds the navigation drawer in two parts. The first is an account header whose profiles stand
 * for saved playlists and end in a fixed "More..." entry; the second is a list of share, rate and
 * contact items. addPlaylist adds each playlist as a profile before "More...". Taps on header
 * entries go to headerListener and taps on list items go to drawerItemListener. The constructor
 * must run before addPlaylist, since it creates playlistSelector.
 */
package com.brivira.iptvonline.drawer;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brivira.iptvonline.callbacks.DrawerItemListener;
import com.brivira.iptvonline.models.PlayListFile;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileSettingDrawerItem;

/**
 * Sets up the navigation drawer: a header listing the saved playlists and the app actions below it.
 * The caller builds drawerBuilder and stores the result in drawer.
 */
public class DrawerHelper {

    public DrawerBuilder drawerBuilder;
    public Drawer drawer;
    public AccountHeader playlistSelector;

    public DrawerHelper(AppCompatActivity activity, Toolbar toolbar, Bundle savedInstanceState,
                        DrawerItemListener drawerItemListener,
                        AccountHeader.OnAccountHeaderListener headerListener) {
        // The header is built here, so addPlaylist can add profiles to it at once.
        // withSelectionListEnabledForSingleProfile lets the profile list open even when "More..."
        // is its only entry.
        playlistSelector = new AccountHeaderBuilder()
                .withActivity(activity)
                .withSelectionListEnabledForSingleProfile(true)
                // Not selectable, so a tap reaches the listener with current == false
                .addProfiles(new ProfileSettingDrawerItem().withName("More...").withSelectable(false))
                .withOnAccountHeaderListener(headerListener)
                .build();

        // Every item carries a String tag, read by the click listener
        drawerBuilder = new DrawerBuilder()
                .withActivity(activity)
                .withToolbar(toolbar)
                .withAccountHeader(playlistSelector)
                .addDrawerItems(
                        new PrimaryDrawerItem().withName("Share").withTag("share"),
                        new PrimaryDrawerItem().withName("Rate us").withTag("rate"),
                        new PrimaryDrawerItem().withName("Contact us").withTag("contact"))
                .withSavedInstance(savedInstanceState)
                .withOnDrawerItemClickListener(drawerItemListener);
    }

    // Adds the playlist as a profile just above "More...", identified by its fileTag
    public void addPlaylist(PlayListFile playlist) {
        ProfileDrawerItem profile = new ProfileDrawerItem()
                .withName(playlist.name)
                .withEmail(playlist.path)
                .withIdentifier(playlist.fileTag);
        // "More..." is always last, so size() - 1 is its index. Example: starting from [More...],
        // a first call inserts at 0 to give [tv.m3u, More...]. A second call inserts at 1 to give
        // [tv.m3u, old.m3u, More...].
        playlistSelector.addProfile(profile, playlistSelector.getProfiles().size() - 1);
        // The loaded playlist must be the active profile: choosing the active one again
        // reaches onProfileChanged with current == true, which MainActivity ignores
        if (playlist.current)
            playlistSelector.setActiveProfile(profile);
    }
}
