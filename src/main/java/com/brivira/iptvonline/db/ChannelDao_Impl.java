/*
 * Turns TvChannel and PlayListFile objects into rows of the channels and playlists tables and back
 * again. Writes go through channelValues or playlistValues, which lay the fields out in the column
 * order the SQL text expects, then withKey for UPDATEs, then statement, which compiles the SQL and
 * binds the values. Reads go through queryChannels or queryPlaylists, which rebuild objects column
 * by column from a SELECT *. Booleans are stored as 1 and 0 and read back the same way. Each
 * method runs a single statement, and none wraps several statements in a transaction.
 */
package com.brivira.iptvonline.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brivira.iptvonline.models.PlayListFile;
import com.brivira.iptvonline.models.TvChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ChannelDao on the tables that TvDB_Impl creates. Inserts replace a row that clashes with a unique
 * index (the same stream URL, or the same path and fileTag), so loading a playlist again keeps one
 * row each, owned by the latest load.
 */
public final class ChannelDao_Impl implements ChannelDao {
    /**
     * Binding is by position, so this order must match channelValues and the ten INSERT
     * placeholders. A column added here needs a value at the same index in channelValues.
     */
    private static final String CHANNEL_COLUMNS = "`favorite`,`fileTag`,`mChannelName`,`mDuration`,`mStreamURL`,`mLogoURL`,`mGroupTitle`,`mType`,`mDLNAExtras`,`mPlugin`";
    /**
     * The same positional rule applies to playlistValues and the five INSERT placeholders.
     */
    private static final String PLAYLIST_COLUMNS = "`name`,`path`,`lastModified`,`current`,`fileTag`";

    private final RoomDatabase db;

    public ChannelDao_Impl(RoomDatabase db) {
        this.db = db;
    }

    /**
     * favorite is stored as 1 or 0, which is what getFavoriteChannels matches with `favorite` = 1.
     * cid is left out, so an insert never takes it from the object.
     */
    private static Object[] channelValues(TvChannel c) {
        return new Object[]{c.favorite ? 1 : 0, c.fileTag, c.channelName, c.duration, c.streamUrl, c.logoUrl,
                c.groupTitle, c.type, c.dlnaExtras, c.plugin};
    }

    private static Object[] playlistValues(PlayListFile p) {
        return new Object[]{p.name, p.path, p.lastModified, p.current ? 1 : 0, p.fileTag};
    }

    /**
     * The values followed by the row's key, for an UPDATE ... WHERE key = ?.
     */
    private static Object[] withKey(Object[] values, int key) {
        // Example: playlistValues yields five values, and copyOf makes room for a sixth. That
        // sixth slot takes pId and binds to the WHERE `p_id` = ? placeholder after the five SET
        // placeholders.
        Object[] args = Arrays.copyOf(values, values.length + 1);
        args[values.length] = key;
        return args;
    }

    private SupportSQLiteStatement statement(String sql, Object... args) {
        // A new statement is compiled on every call, and args bind by position starting at index
        // 1. An empty args array leaves the statement without bindings, which is what the DELETE
        // and reset calls need.
        SupportSQLiteStatement statement = db.compileStatement(sql);
        SimpleSQLiteQuery.bind(statement, args);
        return statement;
    }

    private List<TvChannel> queryChannels(String sql, Object... args) {
        // Columns are looked up by name, so the column order of SELECT * does not matter. A
        // missing column makes getColumnIndexOrThrow throw. The cursor is closed on every path.
        try (Cursor cursor = db.query(sql, args)) {
            List<TvChannel> channels = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                TvChannel channel = new TvChannel();
                channel.cid = cursor.getInt(cursor.getColumnIndexOrThrow("cid"));
                // Any non-zero value reads as true.
                channel.favorite = cursor.getInt(cursor.getColumnIndexOrThrow("favorite")) != 0;
                channel.fileTag = cursor.getInt(cursor.getColumnIndexOrThrow("fileTag"));
                channel.channelName = cursor.getString(cursor.getColumnIndexOrThrow("mChannelName"));
                channel.duration = cursor.getInt(cursor.getColumnIndexOrThrow("mDuration"));
                channel.streamUrl = cursor.getString(cursor.getColumnIndexOrThrow("mStreamURL"));
                channel.logoUrl = cursor.getString(cursor.getColumnIndexOrThrow("mLogoURL"));
                channel.groupTitle = cursor.getString(cursor.getColumnIndexOrThrow("mGroupTitle"));
                channel.type = cursor.getString(cursor.getColumnIndexOrThrow("mType"));
                channel.dlnaExtras = cursor.getString(cursor.getColumnIndexOrThrow("mDLNAExtras"));
                channel.plugin = cursor.getString(cursor.getColumnIndexOrThrow("mPlugin"));
                channels.add(channel);
            }
            return channels;
        }
    }

    private List<PlayListFile> queryPlaylists(String sql, Object... args) {
        try (Cursor cursor = db.query(sql, args)) {
            List<PlayListFile> playlists = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                PlayListFile playlist = new PlayListFile();
                playlist.pId = cursor.getInt(cursor.getColumnIndexOrThrow("p_id"));
                playlist.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                playlist.path = cursor.getString(cursor.getColumnIndexOrThrow("path"));
                // lastModified is the only column read as a long.
                playlist.lastModified = cursor.getLong(cursor.getColumnIndexOrThrow("lastModified"));
                playlist.current = cursor.getInt(cursor.getColumnIndexOrThrow("current")) != 0;
                playlist.fileTag = cursor.getInt(cursor.getColumnIndexOrThrow("fileTag"));
                playlists.add(playlist);
            }
            return playlists;
        }
    }

    private int count(String sql) {
        try (Cursor cursor = db.query(sql, null)) {
            // A cursor with no row reads as 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    private static PlayListFile first(List<PlayListFile> playlists) {
        // Returns null when nothing matched, which getCurrentPlaylist and getPlaylist then return
        // to their callers.
        return playlists.isEmpty() ? null : playlists.get(0);
    }

    @Override
    public List<TvChannel> getAllChannels() {
        return queryChannels("SELECT * FROM `channels`");
    }

    @Override
    public List<PlayListFile> getAllPlaylists() {
        return queryPlaylists("SELECT * FROM `playlists`");
    }

    @Override
    public List<TvChannel> getChannelsByFileTag(int fileTag) {
        return queryChannels("SELECT * FROM `channels` WHERE `fileTag` = ?", fileTag);
    }

    @Override
    public PlayListFile getCurrentPlaylist() {
        // If several rows have current = 1, LIMIT 1 returns one of them in no defined order.
        // resetPlaylists clears the flag on every row.
        return first(queryPlaylists("SELECT * FROM `playlists` WHERE `current` = 1 LIMIT 1"));
    }

    /**
     * The id is a playlist's fileTag, the identifier that the drawer's profiles carry.
     */
    @Override
    public PlayListFile getPlaylist(int id) {
        return first(queryPlaylists("SELECT * FROM `playlists` WHERE `fileTag` = ? LIMIT 1", id));
    }

    @Override
    public List<TvChannel> getFavoriteChannels() {
        return queryChannels("SELECT * FROM `channels` WHERE `favorite` = 1");
    }

    @Override
    public void updatePlaylist(PlayListFile playListFile) {
        // Every column is overwritten from the object, so a field left unset on it replaces the
        // stored value. The row is found by pId, not by fileTag.
        statement("UPDATE `playlists` SET `name` = ?,`path` = ?,`lastModified` = ?,`current` = ?,`fileTag` = ? WHERE `p_id` = ?",
                withKey(playlistValues(playListFile), playListFile.pId)).executeUpdateDelete();
    }

    @Override
    public void updateChannel(TvChannel channel) {
        statement("UPDATE `channels` SET `favorite` = ?,`fileTag` = ?,`mChannelName` = ?,`mDuration` = ?,`mStreamURL` = ?,`mLogoURL` = ?,`mGroupTitle` = ?,`mType` = ?,`mDLNAExtras` = ?,`mPlugin` = ? WHERE `cid` = ?",
                withKey(channelValues(channel), channel.cid)).executeUpdateDelete();
    }

    @Override
    public void deleteAllChannels() {
        statement("DELETE FROM `channels`").executeUpdateDelete();
    }

    @Override
    public int countChannels() {
        return count("SELECT COUNT(*) FROM `channels`");
    }

    @Override
    public void deletePlaylist(PlayListFile playListFile) {
        // Removes only the playlists row with this pId. Channel rows that carry its fileTag stay.
        statement("DELETE FROM `playlists` WHERE `p_id` = ?", playListFile.pId).executeUpdateDelete();
    }

    @Override
    public void insertPlaylist(PlayListFile playListFile) {
        // On a clash with a unique index, SQLite deletes the clashing row before inserting.
        // Nothing of the old row survives: the new row holds only the passed values, current flag
        // included.
        statement("INSERT OR REPLACE INTO `playlists` (" + PLAYLIST_COLUMNS + ") VALUES (?,?,?,?,?)",
                playlistValues(playListFile)).executeInsert();
    }

    /**
     * Sets the channel's cid to its new row, so a channel listed straight from a parse can be
     * updated (made a favorite) by cid.
     */
    @Override
    public void insertChannel(TvChannel channel) {
        // executeInsert returns the new rowid as a long, which is narrowed to int here. A replaced
        // channel row loses its stored favorite flag and takes the passed channel's flag instead.
        channel.cid = (int) statement("INSERT OR REPLACE INTO `channels` (" + CHANNEL_COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?)",
                channelValues(channel)).executeInsert();
    }

    @Override
    public void resetPlaylists() {
        // Clears the flag on every playlist, so a playlist written afterwards with current set is
        // the only current one.
        statement("UPDATE `playlists` SET `current` = 0").executeUpdateDelete();
    }

    @Override
    public int getPlaylistCount() {
        return count("SELECT COUNT(*) FROM `playlists`");
    }
}
