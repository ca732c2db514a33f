/*
 * Robolectric tests for ChannelDao, taken from TvApp.getDatabase() on a fresh database before each
 * test. They cover three things: which playlist is marked current through insert, reset, update
 * and delete; channel lookups by fileTag and by favorite flag; and how duplicate inserts collapse
 * into a single row.
 */
package com.brivira.iptvonline.db;

import static com.brivira.iptvonline.TestSupport.newDatabase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivira.iptvonline.TvApp;
import com.brivira.iptvonline.models.PlayListFile;
import com.brivira.iptvonline.models.TvChannel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelDaoTest {

    private ChannelDao dao;

    @Before
    public void setUp() throws Exception {
        newDatabase();
        dao = TvApp.getDatabase();
    }

    private static TvChannel channel(String url, int fileTag) {
        TvChannel channel = new TvChannel();
        // The URL doubles as the name, so each channel is identified only by its stream URL, which
        // is what the duplicate test relies on.
        channel.channelName = url;
        channel.streamUrl = url;
        channel.fileTag = fileTag;
        return channel;
    }

    /** The sequence MainActivity runs: insert, current, reset, update, by fileTag, delete. */
    @Test
    public void playlistRoundTrip() {
        dao.insertPlaylist(new PlayListFile("a.m3u", "/a.m3u", 1, 10));
        dao.resetPlaylists();
        // The newly inserted playlist becomes the current one after the reset, and a negative
        // fileTag such as -20 is stored as given.
        dao.insertPlaylist(new PlayListFile("b.m3u", "/b.m3u", 2, -20));
        assertEquals(2, dao.getPlaylistCount());
        assertEquals(-20, dao.getCurrentPlaylist().fileTag);

        // Playlists are looked up by fileTag here, so 10 finds a.m3u.
        PlayListFile a = dao.getPlaylist(10);
        a.current = true;
        // Reset comes before update so that only a is left current. The count of 1 below would
        // fail if b kept its flag.
        dao.resetPlaylists();
        dao.updatePlaylist(a);
        assertEquals("a.m3u", dao.getCurrentPlaylist().name);
        assertEquals(1, dao.getAllPlaylists().stream().filter(p -> p.current).count());

        // Deleting the current playlist promotes no other one, so getCurrentPlaylist returns null
        // while b remains.
        dao.deletePlaylist(a);
        assertNull(dao.getPlaylist(10));
        assertNull(dao.getCurrentPlaylist());
        assertEquals(1, dao.getPlaylistCount());
    }

    @Test
    public void channelsByFileTagAndFavorites() {
        TvChannel one = channel("http://h/1", 1);
        dao.insertChannel(one);
        dao.insertChannel(channel("http://h/2", 1));
        dao.insertChannel(channel("http://h/3", 2));
        assertEquals(2, dao.getChannelsByFileTag(1).size());
        assertEquals(3, dao.getAllChannels().size());

        // The inserted object itself, as listed right after a load, can be made a favorite.
        one.favorite = true;
        dao.updateChannel(one);
        assertEquals("http://h/1", dao.getFavoriteChannels().get(0).streamUrl);
        assertEquals(1, dao.getFavoriteChannels().size());

        dao.deleteAllChannels();
        assertEquals(0, dao.countChannels());
    }

    /** Loading a file again, or two playlists sharing a stream URL, hit the unique indexes. */
    @Test
    public void duplicateInsertsKeepOneRow() {
        dao.insertPlaylist(new PlayListFile("a.m3u", "/a.m3u", 1, 10));
        // The second insert has the same fileTag and path, so the count stays at 1 and the stored
        // row is still marked current.
        dao.insertPlaylist(new PlayListFile("a.m3u", "/a.m3u", 2, 10));
        assertEquals(1, dao.getPlaylistCount());
        assertTrue(dao.getPlaylist(10).current);

        dao.insertChannel(channel("http://h/1", 1));
        // Same stream URL with fileTag 2: one row remains, and it now has fileTag 2, so the
        // conflicting insert replaced the old row rather than being ignored.
        dao.insertChannel(channel("http://h/1", 2));
        assertEquals(1, dao.countChannels());
        assertEquals(1, dao.getChannelsByFileTag(2).size());
    }
}
