/*
 * Drives MainActivity end to end under Robolectric: first start, picking a file, switching
 * playlists, view modes, search, playback, favorites and drawer actions. Each test starts from an
 * empty database through newDatabase. It then seeds data, either by writing an M3U file and
 * answering the picker or by inserting rows directly with addPlaylist. Tests wait with waitFor for
 * background loads before asserting on views and on TvApp.getDatabase(). Private state is reached
 * by reflection, and menu handlers, long presses and item clicks are invoked directly.
 */
package com.brivira.iptvonline.activities;

import static com.brivira.iptvonline.TestSupport.find;
import static com.brivira.iptvonline.TestSupport.longPress;
import static com.brivira.iptvonline.TestSupport.newDatabase;
import static com.brivira.iptvonline.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brivira.iptvonline.R;
import com.brivira.iptvonline.TvApp;
import com.brivira.iptvonline.adapters.ChannelAdapter;
import com.brivira.iptvonline.drawer.DrawerHelper;
import com.brivira.iptvonline.fragments.ChannelListFragment;
import com.brivira.iptvonline.models.PlayListFile;
import com.brivira.iptvonline.models.TvChannel;
import com.herewellstay.media.MediaPlaylist;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Each entry tests one parser rule. The first has a quoted group-title holding a comma and a
     * title holding one ("One, HD"). The second has no URL line and is followed by another
     * #EXTINF. The third has an empty title. The last has a numeric duration and a type attribute
     * ("Two"). Only "One, HD" and "Two" are expected to survive.
     */
    private static final String PLAYLIST = "#EXTM3U name=\"Test list\"\n"
            + "#EXTINF:-1 logo=\"http://127.0.0.1:9/a.png\" group-title=\"News, World\",One, HD\n"
            + "http://127.0.0.1:9/one.m3u8\n"
            + "#EXTINF:-1 group-title=\"Kids\",No Url\n"
            + "#EXTINF:-1 group-title=\"Kids\",\n"
            + "http://127.0.0.1:9/noname.ts\n"
            + "#EXTINF:30 type=\"stream\",Two\n"
            + "http://127.0.0.1:9/two.ts\n";

    @Before
    public void setUp() throws Exception {
        // Each test gets a new TvDB, so rows from an earlier test cannot appear.
        newDatabase();
    }

    private static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs whatever setup posted to the main looper before the test inspects the activity.
        shadowOf(main.getMainLooper()).idle();
        return main;
    }

    private static File write(String name, String text) throws Exception {
        // The file is written to the app's files directory, so its path is absolute and
        // MainActivity can read it.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        return file;
    }

    /** The first start, answered with a picked file, as the user does. */
    private static MainActivity startAndPick(File file) throws Exception {
        MainActivity main = start();
        // Requires that no playlist is current, since only then does start open the picker. A
        // non-current playlist already stored, as in the relaunch test, still lets the picker
        // open.
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("file_path", file.getPath()));
        // Waits for loading to finish, since the adapter is set only then.
        waitFor(() -> list(main).getAdapter() != null);
        return main;
    }

    private static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.channel_recycler);
    }

    private static List<String> shown(RecyclerView list) throws Exception {
        // Waits until the list is shown, then reads the channels the adapter holds rather than the
        // rows that are laid out.
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        return names(((ChannelAdapter) list.getAdapter()).getChannels());
    }

    private static DrawerHelper drawer(MainActivity main) throws Exception {
        // drawerHelper is private, so these tests reach it by reflection. Renaming the field
        // breaks them with NoSuchFieldException.
        Field field = MainActivity.class.getDeclaredField("drawerHelper");
        field.setAccessible(true);
        return (DrawerHelper) field.get(main);
    }

    private static List<String> profiles(MainActivity main) throws Exception {
        List<String> names = new ArrayList<>();
        for (IProfile profile : drawer(main).playlistSelector.getProfiles()) {
            names.add(profile.getName().getText().toString());
        }
        return names;
    }

    private static void menu(MainActivity main, int id) {
        // Calls the activity's menu handler as the framework would for an options-menu tap, using
        // the menu that MainActivity keeps in optionsMenu.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, main.optionsMenu.findItem(id));
    }

    private static View row(RecyclerView list, int position) {
        // RecyclerView creates view holders only during layout. Measuring and laying out at 480 by
        // 800 makes sure the requested row is bound; otherwise findViewHolderForAdapterPosition
        // returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Long-presses a row, which must not play it too, and picks an option of the dialog it opens. */
    private static String option(RecyclerView list, int position, int which) {
        longPress(row(list, position));
        // An activity started by the press would mean the click also fired and played the channel.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The option's text is read before the click and returned, so the caller can check which
        // option the dialog offered, such as adding or removing a favorite.
        String text = (String) options.getAdapter().getItem(which);
        options.performItemClick(null, which, which);
        return text;
    }

    private static void addPlaylist(String name, int fileTag, boolean current, String... channels) {
        // The path and the stream URL are built from the names, so channel "A2" gets a stream URL
        // ending in /A2, which the tapping test expects. Calling again with the same name and
        // fileTag writes the playlist row again and adds the new channels.
        PlayListFile playlist = new PlayListFile(name, "/sdcard/" + name, 0, fileTag);
        playlist.current = current;
        TvApp.getDatabase().insertPlaylist(playlist);
        for (String channelName : channels) {
            TvChannel channel = new TvChannel();
            channel.channelName = channelName;
            channel.streamUrl = "http://127.0.0.1:9/" + channelName;
            channel.fileTag = fileTag;
            TvApp.getDatabase().insertChannel(channel);
        }
    }

    @Test
    public void firstStartOpensThePickerAndHidesTheBanner() {
        MainActivity main = start();
        assertEquals(PeekFileActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The banner is expected to be hidden on the very first start.
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void pickedFileIsStoredAddedToTheDrawerAndListed() throws Exception {
        File file = write("tv.m3u", PLAYLIST);
        MainActivity main = startAndPick(file);

        // Channels without a URL or a name are dropped.
        assertEquals(Arrays.asList("One, HD", "Two"), shown(list(main)));
        // The profile shows the file's name just above "More...".
        assertEquals(Arrays.asList("tv.m3u", "More..."), profiles(main));
        PlayListFile stored = TvApp.getDatabase().getCurrentPlaylist();
        assertEquals(file.getPath(), stored.path);
        // The stored fileTag is the File's hashCode, which is how getChannelsByFileTag finds the
        // channels of this load.
        assertEquals(file.hashCode(), stored.fileTag);

        List<TvChannel> channels = TvApp.getDatabase().getChannelsByFileTag(file.hashCode());
        assertEquals(2, channels.size());
        // The comma inside the quoted group-title stays part of the value. Duration -1 comes from
        // "#EXTINF:-1" and 30 comes from "#EXTINF:30".
        assertEquals("News, World", channels.get(0).groupTitle);
        assertEquals("http://127.0.0.1:9/a.png", channels.get(0).logoUrl);
        assertEquals(-1, channels.get(0).duration);
        assertEquals(30, channels.get(1).duration);
        assertEquals("stream", channels.get(1).type);
        assertEquals("http://127.0.0.1:9/two.ts", channels.get(1).streamUrl);
    }

    @Test
    public void relaunchShowsTheCurrentPlaylistAndListsEverySavedOne() throws Exception {
        addPlaylist("old.m3u", 7, false, "Old");
        File file = write("tv.m3u", PLAYLIST);
        startAndPick(file);

        // Replacing the database instance stands in for a new process. The data on disk survives,
        // so the next start finds the current playlist and opens no picker.
        newDatabase();
        MainActivity main = start();
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals(Arrays.asList("One, HD", "Two"), shown(list(main)));
        // old.m3u was inserted before the picked file and is listed first.
        assertEquals(Arrays.asList("old.m3u", "tv.m3u", "More..."), profiles(main));
    }

    @Test
    public void aPlaylistChosenInThePickerOrTheDrawerIsShownAndBecomesCurrent() throws Exception {
        addPlaylist("a.m3u", 1, true, "A1", "A2");
        addPlaylist("b.m3u", 2, false, "B1");
        MainActivity main = start();
        assertEquals(Arrays.asList("A1", "A2"), shown(list(main)));

        PlayListFile b = TvApp.getDatabase().getPlaylist(2);
        // Feeds MainActivity the result it gets when the picker returns a saved playlist in the
        // file_obj extra instead of a path.
        main.onActivityResult(735, Activity.RESULT_OK, new Intent().putExtra("file_obj", b));
        assertEquals(Arrays.asList("B1"), shown(list(main)));
        assertEquals(2, TvApp.getDatabase().getCurrentPlaylist().fileTag);

        List<IProfile> profiles = drawer(main).playlistSelector.getProfiles();
        // current == false is what a tap on a non-active profile delivers. Profile 0 is a.m3u,
        // which was added first.
        main.onProfileChanged(null, profiles.get(0), false);
        assertEquals(Arrays.asList("A1", "A2"), shown(list(main)));
        assertEquals(1, TvApp.getDatabase().getCurrentPlaylist().fileTag);

        // Index 2 is "More...", which opens the picker again instead of switching playlists.
        main.onProfileChanged(null, profiles.get(2), false);
        assertEquals(PeekFileActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void viewModesAndRefresh() throws Exception {
        addPlaylist("a.m3u", 1, true, "A1", "A2");
        MainActivity main = start();
        RecyclerView list = list(main);
        shown(list);
        // The starting layout is a grid with 4 columns.
        assertEquals(4, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());

        menu(main, R.id.action_view_list);
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        // List mode switches the adapter to view type 1, and its rows are then checked for
        // tv_channel_name.
        assertEquals(1, list.getAdapter().getItemViewType(0));
        assertTrue(row(list, 0).findViewById(R.id.tv_channel_name) instanceof TextView);

        menu(main, R.id.action_view_tile);
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        menu(main, R.id.action_view_grid);
        assertEquals(4, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());

        // A3 is written to the database directly, and the refresh action is what brings it into
        // the shown list.
        addPlaylist("a.m3u", 1, true, "A3");
        menu(main, R.id.action_refresh);
        assertEquals(Arrays.asList("A1", "A2", "A3"), shown(list));
    }

    @Test
    public void searchFiltersByName() throws Exception {
        addPlaylist("a.m3u", 1, true, "BBC News", "Sport", "News 24");
        MainActivity main = start();
        RecyclerView list = list(main);
        shown(list);

        SearchView search = (SearchView) main.optionsMenu.findItem(R.id.app_bar_search).getActionView();
        // The lower-case query matches "BBC News" and "News 24" but not "Sport", so matching
        // ignores case. The item count is awaited before the names are read.
        search.setQuery("news", false);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("BBC News", "News 24"), shown(list));
        // An empty query brings all three channels back.
        search.setQuery("", false);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void tappingAChannelPlaysItWithTheShownChannelsAsPlaylist() throws Exception {
        addPlaylist("a.m3u", 1, true, "A1", "A2", "A3");
        MainActivity main = start();
        RecyclerView list = list(main);
        shown(list);

        // Two rounds are run: the second tap on the same row must start a player just as the first
        // did.
        for (int tap = 0; tap < 2; tap++) {
            row(list, 1).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
            // Row 1 is A2, whose stream URL addPlaylist built from its name.
            assertEquals("http://127.0.0.1:9/A2", intent.getStringExtra("ch_stream_url"));

            // Tapping the same channel again must give the new player the same current channel.
            PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
            VideoView video = find(player.getWindow().getDecorView(), VideoView.class);
            assertEquals("http://127.0.0.1:9/A2", shadowOf(video).getVideoURIString());
            // The player's playlist holds every shown channel, with the tapped one as the current
            // item.
            MediaPlaylist playlist = player.buildPlaylist();
            assertEquals(3, playlist.items.size());
            assertEquals("A2", playlist.getCurrentItem().name);
        }
    }

    @Test
    public void favoritesAreAddedListedAndRemoved() throws Exception {
        addPlaylist("a.m3u", 1, true, "A1", "A2", "A3");
        MainActivity main = start();
        RecyclerView list = list(main);
        shown(list);

        for (int position = 0; position < 3; position++) {
            // Option 1 of the long-press dialog reads "Add to favorite" for a channel that is not
            // yet a favorite. Each call marks one row.
            assertEquals("Add to favorite", option(list, position, 1));
        }
        assertEquals(Arrays.asList("A1", "A2", "A3"), names(TvApp.getDatabase().getFavoriteChannels()));

        ViewPager pager = main.findViewById(R.id.container);
        // Page 1 of the pager is the favorites tab, and its fragment is index 1 in the fragment
        // manager. The refresh comes after the favorites were added, and the tab's list is read
        // after it.
        pager.setCurrentItem(1);
        shadowOf(main.getMainLooper()).idle();
        menu(main, R.id.action_refresh);
        ChannelListFragment favorites = (ChannelListFragment) main.getSupportFragmentManager().getFragments().get(1);
        assertEquals(Arrays.asList("A1", "A2", "A3"), shown(favorites.recyclerView));

        // Remove the first row, then the one that moved up into its place: A3 stays listed.
        View error = favorites.getView().findViewById(R.id.error_view);
        assertEquals("Remove from favorite", option(favorites.recyclerView, 0, 1));
        assertEquals("Remove from favorite", option(favorites.recyclerView, 0, 1));
        assertEquals(View.VISIBLE, favorites.recyclerView.getVisibility());
        assertEquals("A3", ((TextView) row(favorites.recyclerView, 0).findViewById(R.id.tv_channel_name)).getText());
        assertEquals("Remove from favorite", option(favorites.recyclerView, 0, 1));
        // Removing the last favorite leaves the adapter empty and shows error_view with its
        // message instead.
        assertEquals(0, favorites.recyclerView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("No favorite channels!", ((TextView) error.findViewById(R.id.error_message)).getText().toString());
        // The database matches the screen: no favorite rows remain.
        assertTrue(TvApp.getDatabase().getFavoriteChannels().isEmpty());
    }

    private static List<String> names(List<TvChannel> channels) {
        // Keeps list order, so results compare directly with expected name lists.
        List<String> names = new ArrayList<>();
        for (TvChannel channel : channels) {
            names.add(channel.channelName);
        }
        return names;
    }

    @Test
    public void drawerItemsShareRateAndContact() throws Exception {
        MainActivity main = start();
        // Drains the picker launch from start, so the loop sees only intents started by drawer
        // items.
        shadowOf(main).getNextStartedActivity();
        List<String> seen = new ArrayList<>();
        for (IDrawerItem item : drawer(main).drawer.getDrawerItems()) {
            main.onItemClick(null, 0, item);
            Intent intent = shadowOf(main).getNextStartedActivity();
            // Share goes through a chooser, so its text is read from the wrapped intent in
            // EXTRA_INTENT. Rate and contact carry their target in the data URI.
            seen.add(intent.getAction() + " " + (intent.getData() != null ? intent.getData()
                    : ((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)));
        }
        // The expected entries follow drawer order: share, rate, contact. The package name is
        // appended to the store links, and the mail address comes from the contact_email string
        // resource.
        assertEquals(Arrays.asList(
                Intent.ACTION_CHOOSER + " Watch your IPTV playlists with this app: https://play.google.com/store/apps/details?id=com.brivira.iptvonline",
                Intent.ACTION_VIEW + " market://details?id=com.brivira.iptvonline",
                Intent.ACTION_SENDTO + " mailto:contact@iptv-app.example"), seen);
    }
}
