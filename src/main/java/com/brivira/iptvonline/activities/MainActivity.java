/*
 * Hosts the channel browser: a tabbed ViewPager of ChannelsFragment pages, a drawer listing saved
 * playlists, a banner and an interstitial ad, and the AdMob consent check run at startup. When the
 * database has no current playlist, PeekFileActivity opens at once. The chosen file comes back
 * through onActivityResult, is stored as a PlayListFile and added to the drawer, and
 * LoadPlaylistTask parses it on a background thread, writing each channel to the database and
 * handing the list to the first tab. Tapping a channel stores the tab's list and the channel in
 * static fields that PlayerActivity reads to build its own playlist, then starts the player.
 */
package com.brivira.iptvonline.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.tabs.TabLayout;
import com.brivira.iptvonline.AdIds;
import com.brivira.iptvonline.R;
import com.brivira.iptvonline.TvApp;
import com.brivira.iptvonline.adapters.ChannelAdapter;
import com.brivira.iptvonline.adapters.ChannelsPagerAdapter;
import com.brivira.iptvonline.callbacks.ChannelCallback;
import com.brivira.iptvonline.callbacks.DrawerItemListener;
import com.brivira.iptvonline.drawer.DrawerHelper;
import com.brivira.iptvonline.fragments.ChannelsFragment;
import com.brivira.iptvonline.models.Channel;
import com.brivira.iptvonline.models.ChannelDetails;
import com.brivira.iptvonline.models.PlayListFile;
import com.brivira.iptvonline.models.TvChannel;
import com.brivira.iptvonline.parser.M3uParser;
import com.brivira.iptvonline.parser.ParsedPlaylist;
import com.brivira.iptvonline.parser.PlaylistListener;
import com.brivira.iptvonline.utils.AppActions;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements ChannelCallback, DrawerItemListener, AccountHeader.OnAccountHeaderListener {

    // Request code for picking a playlist in PeekFileActivity
    private static final int DRAWER_MSG_IPTV_OPEN = 735;

    private DrawerHelper drawerHelper;

    private ViewPager viewPager;
    private ChannelsPagerAdapter pagerAdapter;

    public Menu optionsMenu;

    /**
     * Shared with PlayerActivity.buildPlaylist, which compares it by reference with its own copy
     * to decide whether to rebuild the media playlist, so replacing this list with a new object
     * forces a rebuild there.
     */
    public static List<TvChannel> channelList;
    public static TvChannel selectedChannel;

    static {
        // Runs once when the class is first loaded, before any of the native id methods below can
        // be called.
        System.loadLibrary("native-lib");
    }

    /**
     * Supplies the single publisher id passed to the consent information update in onCreate.
     */
    native public static String publisherId();

    native public static String bannerId();

    native public static String interstitialId();

    @Override
    public void onChannelSelected(final TvChannel channel) {
        ViewPager vp = findViewById(R.id.container);
        Fragment currentFragment = getSupportFragmentManager().getFragments().get(vp.getCurrentItem());
        RecyclerView recyclerView = currentFragment.getView().findViewById(R.id.channel_recycler);
        ChannelAdapter channelAdapter = (ChannelAdapter) recyclerView.getAdapter();

        if (channel == null)
            return;

        List<TvChannel> channels = channelAdapter.getChannels();

        // The shared list is replaced when none is set yet, or when the tab's list differs in size
        // or hash code, e.g. after moving from a 40-channel tab to a 12-channel tab. The
        // assignment sits inside the loop body, so an empty tab list leaves channelList as it was.
        if (channelList == null || channels.size() != channelList.size()
                || channels.hashCode() != channelList.hashCode()) {

            for (TvChannel ignored : channels) {
                channelList = channels;
            }
        }

        selectedChannel = channel;

        // The player gets only the stream URL as an extra; the full list and the selection reach
        // it through the static fields.
        Intent playerActivity = new Intent(this, PlayerActivity.class)
                .putExtra("ch_stream_url", channel.streamUrl);

        startActivity(playerActivity);

        // Show the interstitial ad when it is due and already loaded
        if (AppActions.shouldShowInterstitial() && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }


    @Override
    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
        String tag = (String) drawerItem.getTag();
        switch (tag) {
            case "share":
                AppActions.shareApp(this);
                break;
            case "rate":
                AppActions.rateApp(this);
                break;
            case "contact":
                AppActions.contactUs(this);
                break;
        }
        return false;
    }

    @Override
    public boolean onProfileChanged(View view, IProfile drawerItem, boolean current) {
        // Selecting the playlist that is already the current one changes nothing.
        if (current)
            return false;

        if (drawerItem.getName().getText() == "More...") {
            // Open the file picker

            Intent intent = new Intent(this, PeekFileActivity.class);
            // The picker's result arrives in onActivityResult under this request code.
            startActivityForResult(intent, DRAWER_MSG_IPTV_OPEN);

            Toast.makeText(this, "Peek file", Toast.LENGTH_SHORT).show();
        } else {
            // File clicked on drawer
            ChannelsFragment channelsFragment = (ChannelsFragment) pagerAdapter.getItem(0);
            // Points the first tab at the chosen playlist and reloads it before the database is
            // touched.
            channelsFragment.playlistId = (int) drawerItem.getIdentifier();

            this.viewPager.setCurrentItem(0);
            ((ChannelsFragment) pagerAdapter.getItem(0)).reload();

            PlayListFile plistFile = TvApp.getDatabase().getPlaylist((int) drawerItem.getIdentifier());
            // The flag is set on the in-memory copy before resetPlaylists runs, and that copy is
            // saved afterwards, so the stored row ends up with current = true whatever the reset
            // changed; getCurrentPlaylist in the next onCreate depends on this.
            plistFile.current = true;
            TvApp.getDatabase().resetPlaylists();
            TvApp.getDatabase().updatePlaylist(plistFile);
        }

        return false;
    }

    InterstitialAd interstitialAd;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for the picker's request code, with RESULT_OK and non-null data, are
        // handled. The picker returns either a file_obj extra, for a playlist already in the
        // database, or a file_path extra, for a newly chosen or downloaded file.
        if (requestCode != DRAWER_MSG_IPTV_OPEN) {
            return;
        }
        if (resultCode != RESULT_OK) {
            return;
        }
        if (data == null) {
            return;
        }

        PlayListFile openedPlaylist = (PlayListFile) data.getSerializableExtra("file_obj");

        if (openedPlaylist == null) {

            String file_path = data.getStringExtra("file_path");
            File file = new File(file_path);
            if (file.exists()) {
                // A new playlist is keyed by File.hashCode(), which is derived from the path, so
                // picking the same path again gives the same tag.
                PlayListFile newPlaylist = new PlayListFile(
                        file.getName(),
                        file.getPath(),
                        file.lastModified(),
                        file.hashCode());

                // Parse playlist and fill in database

                TvApp.getDatabase().resetPlaylists();
                TvApp.getDatabase().insertPlaylist(newPlaylist);
                // add it to drawer
                drawerHelper.addPlaylist(newPlaylist);

                LoadPlaylistTask loadPlaylistTask = new LoadPlaylistTask(new ProgressDialog(this));
                // The task's parameters are positional: index 0 is the file path and index 1 the
                // playlist tag as decimal text, which is parsed back into an int for every stored
                // channel.
                loadPlaylistTask.execute(new String[]{file_path, file.hashCode() + ""});
            }

        } else { // User clicked on any playlist
            // Passing true fires the drawer's profile-change listener, so onProfileChanged reloads
            // the first tab and marks this playlist current.
            drawerHelper.playlistSelector.setActiveProfile(openedPlaylist.fileTag, true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Admob consent process
        final ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {publisherId()};

        // The consent form is requested only when the stored status is unknown; a saved
        // personalized or non-personalized choice skips it, and a failed update does nothing.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus status) {
                // User's consent status successfully updated.
                if (status == ConsentStatus.UNKNOWN) {
                    URL privacyUrl = null;
                    // If the URL cannot be built, privacyUrl stays null and is still handed to the
                    // form builder.
                    try {
                        privacyUrl = new URL("http://iptv-app.example/privacy/");
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    // The form is kept in a field so the listener can show it once loading
                    // finishes; load() starts that load, and show() is called only from
                    // onConsentFormLoaded.
                    consentForm = new ConsentForm.Builder(MainActivity.this, privacyUrl)
                            .withListener(new ConsentFormListener() {
                                @Override
                                public void onConsentFormLoaded() {
                                    consentForm.show();
                                    // Consent form loaded successfully.
                                }

                                @Override
                                public void onConsentFormOpened() {
                                    // Consent form was displayed.
                                }

                                @Override
                                public void onConsentFormClosed(
                                        ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                                    // Consent form was closed.
                                }

                                @Override
                                public void onConsentFormError(String errorDescription) {
                                    // Consent form error.
                                }
                            })
                            .withPersonalizedAdsOption()
                            .withNonPersonalizedAdsOption()
                            .withAdFreeOption()
                            .build();
                    consentForm.load();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
            }
        });
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerHelper = new DrawerHelper(this, toolbar, savedInstanceState, this, this);
        // DrawerHelper only prepares a builder; the built drawer is stored back on the helper
        // before its toggle can be configured.
        drawerHelper.drawer = drawerHelper.drawerBuilder.build();
        drawerHelper.drawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);

        // Setup tabs
        TabLayout tabLayout = findViewById(R.id.tabs);
        pagerAdapter = new ChannelsPagerAdapter(getSupportFragmentManager());

        PlayListFile lastPlaylist = TvApp.getDatabase().getCurrentPlaylist();
        viewPager = findViewById(R.id.container);
        // With no saved playlists, or none flagged current, the picker opens immediately and the
        // pager starts with no playlist id set; in that branch no saved playlist is added to the
        // drawer. Otherwise the first tab is pointed at the current playlist and every saved
        // playlist is listed.
        if (TvApp.getDatabase().getPlaylistCount() == 0 || lastPlaylist == null) {
            Intent intent = new Intent(MainActivity.this, PeekFileActivity.class);
            startActivityForResult(intent, DRAWER_MSG_IPTV_OPEN);
        } else {
            ChannelsFragment channelsFragment = (ChannelsFragment) pagerAdapter.getItem(0);
            channelsFragment.playlistId = lastPlaylist.fileTag;

            List<PlayListFile> plfiles = TvApp.getDatabase().getAllPlaylists();
            for (PlayListFile plistFile : plfiles) {

                // Add to drawer
                drawerHelper.addPlaylist(plistFile);
            }
        }

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        LinearLayout adLinearLayout = findViewById(R.id.adView);
        // Create the adView.
        AdView adView = new AdView(this);
        // The banner unit id is stored Base64-encoded in AdIds and decoded with the platform
        // default charset before use.
        String bannerUnitId = new String(Base64.decode(AdIds.bannerId, Base64.DEFAULT));
        adView.setAdUnitId(bannerUnitId);

        adView.setAdSize(AdSize.BANNER);

        // Add the AdView to the view hierarchy. The view will have no size
        // until the ad is loaded.
        findViewById(R.id.adView).setVisibility(View.GONE);
        adLinearLayout.addView(adView);

        // load ad
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The container stays hidden until a banner loads and is hidden again on failure, so a
        // failed request leaves no empty gap.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                findViewById(R.id.adView).setVisibility(View.GONE);
            }
        });

        // One interstitial is kept loaded: it is requested here and requested again each time one
        // is closed, so onChannelSelected usually finds a loaded ad ready.
        interstitialAd = new InterstitialAd(this);
        String interstitialUnitId = new String(Base64.decode(AdIds.interstitialId, Base64.DEFAULT));
        interstitialAd.setAdUnitId(interstitialUnitId);

        // Load ads into Interstitial Ads
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        this.optionsMenu = menu;

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Assigned inside the consent callback in onCreate and read by the form listener to show the
     * form after it has loaded.
     */
    private ConsentForm consentForm;

    @SuppressLint("StaticFieldLeak")
    final class LoadPlaylistTask extends AsyncTask {
        ProgressDialog progressDialog;
        private ParsedPlaylist playlist;

        int channelCount = 0;

        LoadPlaylistTask(ProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        /**
         * Reads the file line by line around the parser singleton's currentChannel: #EXTM3U lines
         * fill the playlist header, #EXTINF: lines start a new pending channel, and a following
         * non-comment line sets that channel's stream URL. The last pending channel is flushed
         * after end of file. Read errors are printed and whatever was collected so far is
         * returned, so a missing file yields the empty ParsedPlaylist made in onPreExecute rather
         * than null.
         */
        private ParsedPlaylist parsePlaylist(String... paths) {

            PlaylistListener listener = new PlaylistListener() {
                @Override
                public void onHeader(ChannelDetails details) {
                    playlist.details = details;
                }

                @Override
                public void onChannel(Channel channel) {
                    if (channel == null)
                        return;

                    // Channels without a name or stream URL are dropped before touching the
                    // database, e.g. an #EXTINF entry at the end of the file with no URL line
                    // after it.
                    if (TextUtils.isEmpty(channel.channelName) || TextUtils.isEmpty(channel.streamUrl))
                        return;

                    // Integer.valueOf turns the tag text back into the int stored with each
                    // channel; text that is not a decimal number would throw NumberFormatException
                    // here.
                    TvChannel tvChannel = new TvChannel(channel, Integer.valueOf(paths[1]));
                    TvApp.getDatabase().insertChannel(tvChannel);
                    playlist.channels.add(tvChannel);

                    channelCount++;

                    // Runs on the background thread; onProgressUpdate then shows this name in the
                    // dialog on the main thread.
                    publishProgress(new String[]{channel.channelName});
                }
            };

            M3uParser parser = M3uParser.getInstance();
            String path = paths[0];
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path)));
                while (true) {
                    // normalize runs before the null check, so it must pass null through at end of
                    // file for the loop to stop.
                    String line = M3uParser.normalize(reader.readLine());
                    if (line == null) {
                        break;
                    }
                    if (line.startsWith("#EXTM3U")) {
                        // Playlist header attributes
                        Map<String, String> attributes = M3uParser.parseAttributes(
                                M3uParser.normalize(line.replaceFirst("#EXTM3U", "")));
                        ChannelDetails details = new ChannelDetails();
                        details.name = M3uParser.getValue(attributes, "name");
                        details.type = M3uParser.getValue(attributes, "type");
                        details.dlnaExtras = M3uParser.getValue(attributes, "dlna_extras");
                        details.plugin = M3uParser.getValue(attributes, "plugin");
                        listener.onHeader(details);
                        continue;
                    }
                    if (line.startsWith("#EXTINF:")) {
                        // Hand over the pending channel before starting a new one
                        parser.flushChannel(listener);
                        Map<String, String> attributes = M3uParser.parseAttributes(
                                M3uParser.normalize(line.replaceFirst("#EXTINF:", "")));
                        Channel channel = new Channel();
                        channel.channelName = M3uParser.getValue(attributes, "channel_name");
                        channel.duration = M3uParser.parseDuration(M3uParser.getValue(attributes, "duration"));
                        channel.logoUrl = M3uParser.getValue(attributes, "logo");
                        channel.groupTitle = M3uParser.getValue(attributes, "group-title");
                        channel.type = M3uParser.getValue(attributes, "type");
                        channel.dlnaExtras = M3uParser.getValue(attributes, "dlna_extras");
                        channel.plugin = M3uParser.getValue(attributes, "plugin");
                        parser.currentChannel = channel;
                        continue;
                    }
                    // A plain line after #EXTINF holds the stream URL
                    if (!line.startsWith("#") && !line.equals("") && parser.currentChannel != null) {
                        parser.currentChannel.streamUrl = line.trim()
                                .split("<\\b(https?)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]+(\\.(?i)(m3u|xspf|m3u8))$>")[0];
                    }
                }
                parser.flushChannel(listener);
                reader.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return playlist;
        }


        @Override
        protected Object doInBackground(Object[] params) {
            String[] urls = (String[]) params;

            // Because execute received a String[] where Object... was expected, that array itself
            // becomes params, which is why the cast to String[] holds.
            return (parsePlaylist(urls));
        }

        @Override
        protected void onPostExecute(Object parsedPlaylist) {
            ParsedPlaylist result = (ParsedPlaylist) parsedPlaylist;

            // Only a non-null result with a channel list replaces the first tab's adapter; the
            // dialog is dismissed either way.
            if (result != null && result.channels != null) {

                viewPager.setCurrentItem(0);
                ChannelsFragment fragment = (ChannelsFragment) pagerAdapter.getItem(0);

                // The view type of the current adapter's first item is carried over so the new
                // list keeps the same layout, or 0 when no adapter is set yet.
                int viewType = (fragment.recyclerView.getAdapter() != null)
                        ? fragment.recyclerView.getAdapter().getItemViewType(0)
                        : 0;

                fragment.showAdapter(new ChannelAdapter(fragment.getContext(), result.channels,
                        (ChannelCallback) fragment.getActivity(), viewType));
            }

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            // Created here on the main thread before doInBackground starts, so the listener in
            // parsePlaylist never sees a null playlist.
            playlist = new ParsedPlaylist();

            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            // Each update carries one channel name at index 0.
            String[] chNameList = (String[]) values;

            progressDialog.setMessage(chNameList[0]);
        }
    }
}
