/*
 * Implements TvDB on Room. It supplies the open helper that creates, drops and checks the channels
 * and playlists tables for schema version 1, an invalidation tracker for those two tables, table
 * clearing, and a lazily built ChannelDao_Impl. RoomOpenHelper drives the delegate: it calls
 * createAllTables for a new file, dropAllTables before recreating on destructive fallback,
 * validateMigration after a migration, and onOpen each time the file is opened. The identity hash
 * passed with the delegate must match the one stored in room_master_table, or opening fails.
 */
package com.brivira.iptvonline.db;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public final class TvDB_Impl extends TvDB {
    /**
     * Volatile so the unlocked read in channelDao() sees a fully built DAO that another thread
     * published.
     */
    private volatile ChannelDao channelDao;

    @Override
    protected final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Version 1 is the schema version Room compares with the file's stored version to decide
        // whether an upgrade or downgrade path runs.
        RoomOpenHelper openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {

            @Override
            protected final void onCreate(SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    int size = mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        mCallbacks.get(i);
                    }
                }
            }

            @Override
            protected final void dropAllTables(SupportSQLiteDatabase db) {
                // Drops both data tables but leaves room_master_table alone. createAllTables then
                // rebuilds them empty.
                db.execSQL("DROP TABLE IF EXISTS `channels`");
                db.execSQL("DROP TABLE IF EXISTS `playlists`");
            }

            @Override
            protected final void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `channels` (`cid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `favorite` INTEGER NOT NULL, `fileTag` INTEGER NOT NULL, `mChannelName` TEXT, `mDuration` INTEGER NOT NULL, `mStreamURL` TEXT, `mLogoURL` TEXT, `mGroupTitle` TEXT, `mType` TEXT, `mDLNAExtras` TEXT, `mPlugin` TEXT)");
                // Stream URLs are unique across all channels, whichever playlist they came from.
                // SQLite does not count NULL values as duplicates, so several channels without a
                // URL can coexist.
                db.execSQL("CREATE UNIQUE INDEX `index_channels_mStreamURL` ON `channels` (`mStreamURL`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `playlists` (`p_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `path` TEXT, `lastModified` INTEGER NOT NULL, `current` INTEGER NOT NULL, `fileTag` INTEGER NOT NULL)");
                // The same path may be stored once per fileTag. For example, path P with tags 1
                // and 2 gives two rows, but a second P with tag 1 is rejected.
                db.execSQL("CREATE UNIQUE INDEX `index_playlists_path_fileTag` ON `playlists` (`path`, `fileTag`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Records the schema identity hash that RoomOpenHelper reads back on each open and
                // compares with the hash given to it below.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"7116bd4c9097b6351b95f5af6352b2f8\")");
            }

            @Override
            protected final void onOpen(SupportSQLiteDatabase db) {
                // Sets Room's database reference, then prepares the invalidation tracker on this
                // same connection.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    int size = mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        mCallbacks.get(i);
                    }
                }
            }

            @Override
            protected final void validateMigration(SupportSQLiteDatabase db) {
                // Builds the expected shape of each table and compares it with what TableInfo.read
                // finds in the file. Any difference in a column's type, not-null flag or
                // primary-key position, or in an index, throws. The last Column argument is the
                // primary-key position: 1 for cid, 0 for columns outside the key.
                HashMap<String, TableInfo.Column> channelColumns = new HashMap<>(11);
                channelColumns.put("cid", new TableInfo.Column("cid", "INTEGER", true, 1));
                channelColumns.put("favorite", new TableInfo.Column("favorite", "INTEGER", true, 0));
                channelColumns.put("fileTag", new TableInfo.Column("fileTag", "INTEGER", true, 0));
                channelColumns.put("mChannelName", new TableInfo.Column("mChannelName", "TEXT", false, 0));
                channelColumns.put("mDuration", new TableInfo.Column("mDuration", "INTEGER", true, 0));
                channelColumns.put("mStreamURL", new TableInfo.Column("mStreamURL", "TEXT", false, 0));
                channelColumns.put("mLogoURL", new TableInfo.Column("mLogoURL", "TEXT", false, 0));
                channelColumns.put("mGroupTitle", new TableInfo.Column("mGroupTitle", "TEXT", false, 0));
                channelColumns.put("mType", new TableInfo.Column("mType", "TEXT", false, 0));
                channelColumns.put("mDLNAExtras", new TableInfo.Column("mDLNAExtras", "TEXT", false, 0));
                channelColumns.put("mPlugin", new TableInfo.Column("mPlugin", "TEXT", false, 0));
                HashSet<TableInfo.ForeignKey> channelForeignKeys = new HashSet<>(0);
                HashSet<TableInfo.Index> channelIndices = new HashSet<>(1);
                channelIndices.add(new TableInfo.Index("index_channels_mStreamURL", true, Arrays.asList("mStreamURL")));
                TableInfo expectedChannels = new TableInfo("channels", channelColumns, channelForeignKeys, channelIndices);
                TableInfo foundChannels = TableInfo.read(db, "channels");
                if (!expectedChannels.equals(foundChannels)) {
                    throw new IllegalStateException("Migration didn't properly handle channels(com.brivira.iptvonline.modules.TvChannel).\n Expected:\n" + expectedChannels + "\n Found:\n" + foundChannels);
                } else {
                    // Playlists are checked only after channels matched, so a file with both
                    // tables wrong reports channels first.
                    HashMap<String, TableInfo.Column> playlistColumns = new HashMap<>(6);
                    playlistColumns.put("p_id", new TableInfo.Column("p_id", "INTEGER", true, 1));
                    playlistColumns.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                    playlistColumns.put("path", new TableInfo.Column("path", "TEXT", false, 0));
                    playlistColumns.put("lastModified", new TableInfo.Column("lastModified", "INTEGER", true, 0));
                    playlistColumns.put("current", new TableInfo.Column("current", "INTEGER", true, 0));
                    playlistColumns.put("fileTag", new TableInfo.Column("fileTag", "INTEGER", true, 0));
                    HashSet<TableInfo.ForeignKey> playlistForeignKeys = new HashSet<>(0);
                    HashSet<TableInfo.Index> playlistIndices = new HashSet<>(1);
                    playlistIndices.add(new TableInfo.Index("index_playlists_path_fileTag", true, Arrays.asList("path", "fileTag")));
                    TableInfo expectedPlaylists = new TableInfo("playlists", playlistColumns, playlistForeignKeys, playlistIndices);
                    TableInfo foundPlaylists = TableInfo.read(db, "playlists");
                    if (!expectedPlaylists.equals(foundPlaylists)) {
                        throw new IllegalStateException("Migration didn't properly handle playlists(com.brivira.iptvonline.modules.PlayListFile).\n Expected:\n" + expectedPlaylists + "\n Found:\n" + foundPlaylists);
                    }
                }
            }
        }, "7116bd4c9097b6351b95f5af6352b2f8", "ddf77320cf8fd6be93009f31d27bc132");
        // Wraps openHelper as the callback of the SQLite open helper that the configured factory
        // creates under the database name from config.
        Context context = config.context;
        SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(context);
        builder.name(config.name);
        // build() rejects a missing callback or context.
        builder.callback(openHelper);
        SupportSQLiteOpenHelper.Configuration configuration = builder.build();
        return config.sqliteOpenHelperFactory.create(configuration);
    }

    @Override
    protected final InvalidationTracker createInvalidationTracker() {
        // Lists the tables whose writes the tracker watches. A table left out here produces no
        // change notifications.
        return new InvalidationTracker(this, "channels", "playlists");
    }

    @Override
    public final void clearAllTables() {
        // Deletes rows but keeps the tables and indexes. Because the key columns use
        // AUTOINCREMENT, SQLite remembers the highest id issued: after clearing channels whose
        // largest cid was 50, the next insert gets 51.
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        db.execSQL("DELETE FROM `channels`");
        db.execSQL("DELETE FROM `playlists`");
    }

    @Override
    public final ChannelDao channelDao() {
        // Fast path without locking once the DAO exists.
        if (this.channelDao != null) {
            return this.channelDao;
        }
        synchronized (this) {
            // Checked again under the lock, so two threads racing here still create only one
            // ChannelDao_Impl.
            if (this.channelDao == null) {
                this.channelDao = new ChannelDao_Impl(this);
            }
            return this.channelDao;
        }
    }
}
