package com.brivira.iptvonline.db;

import android.content.Context;
import android.util.Log;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Schema creation, schema validation and the DAO singleton for the channels and playlists tables.
 */
public final class TvDB_Impl extends TvDB {
    private volatile ChannelDao channelDao;

    // Sets up the invalidation tracker's temp table on the opened database, once
    private void initInvalidationTracker(SupportSQLiteDatabase db) {
        InvalidationTracker tracker = d;
        synchronized (tracker) {
            // A second initialization is logged and ignored rather than creating the temp table
            // again.
            if (tracker.g) {
                Log.e("ROOM", "Invalidation tracker is initialized twice :/.");
                return;
            }
            db.a();
            try {
                // Keeps the log table in memory and lets triggers fire from within other triggers.
                db.c("PRAGMA temp_store = MEMORY;");
                db.c("PRAGMA recursive_triggers='ON';");
                // Each row pairs a table_id with an ever-increasing version number.
                db.c("CREATE TEMP TABLE room_table_modification_log(version INTEGER PRIMARY KEY AUTOINCREMENT, table_id INTEGER)");
                db.c();
            } finally {
                db.b();
            }
            tracker.a(db);
            // Keeps only the newest row per table_id. For example, rows (1,t0),(2,t0),(3,t1) leave
            // (2,t0),(3,t1).
            tracker.h = db.a("DELETE FROM room_table_modification_log WHERE version NOT IN( SELECT MAX(version) FROM room_table_modification_log GROUP BY table_id)");
            // Set last, inside the lock, so the guard above only passes once setup has finished.
            tracker.g = true;
        }
    }

    @Override
    public final SupportSQLiteOpenHelper b(DatabaseConfiguration config) {
        RoomOpenHelper openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate() {

            @Override
            public final void a() {
                if (f_3 != null) {
                    int size = f_3.size();
                    for (int i = 0; i < size; i++) {
                        f_3.get(i);
                    }
                }
            }

            @Override
            public final void a(SupportSQLiteDatabase db) {
                // Both tables are dropped outright; no rows are carried over.
                db.c("DROP TABLE IF EXISTS `channels`");
                db.c("DROP TABLE IF EXISTS `playlists`");
            }

            @Override
            public final void b(SupportSQLiteDatabase db) {
                db.c("CREATE TABLE IF NOT EXISTS `channels` (`cid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `favorite` INTEGER NOT NULL, `fileTag` INTEGER NOT NULL, `mChannelName` TEXT, `mDuration` INTEGER NOT NULL, `mStreamURL` TEXT, `mLogoURL` TEXT, `mGroupTitle` TEXT, `mType` TEXT, `mDLNAExtras` TEXT, `mPlugin` TEXT)");
                // Stream URLs are unique, so two channels with the same URL cannot both be stored.
                db.c("CREATE UNIQUE INDEX `index_channels_mStreamURL` ON `channels` (`mStreamURL`)");
                db.c("CREATE TABLE IF NOT EXISTS `playlists` (`p_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `path` TEXT, `lastModified` INTEGER NOT NULL, `current` INTEGER NOT NULL, `fileTag` INTEGER NOT NULL)");
                // A playlist is unique per path and fileTag pair, so the same path can appear
                // under different tags.
                db.c("CREATE UNIQUE INDEX `index_playlists_path_fileTag` ON `playlists` (`path`, `fileTag`)");
                db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This identity hash must equal the first hash string passed to RoomOpenHelper
                // below.
                db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"7116bd4c9097b6351b95f5af6352b2f8\")");
            }

            @Override
            public final void c(SupportSQLiteDatabase db) {
                a_4 = db;
                initInvalidationTracker(db);
                if (f_3 != null) {
                    int size = f_3.size();
                    for (int i = 0; i < size; i++) {
                        f_3.get(i);
                    }
                }
            }

            @Override
            public final void d(SupportSQLiteDatabase db) {
                // Must match the CREATE statements column for column, including NOT NULL flags,
                // primary-key position (1 for cid) and the unique index, or opening throws.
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
                TableInfo foundChannels = TableInfo.a(db, "channels");
                // A mismatch stops the database from opening, and the message lists both the
                // expected and the found schema.
                if (!expectedChannels.equals(foundChannels)) {
                    throw new IllegalStateException("Migration didn't properly handle channels(com.brivira.iptvonline.modules.TvChannel).\n Expected:\n" + expectedChannels + "\n Found:\n" + foundChannels);
                } else {
                    // Playlists are checked only after channels pass, so at most one table is
                    // reported per failure.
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
                    TableInfo foundPlaylists = TableInfo.a(db, "playlists");
                    if (!expectedPlaylists.equals(foundPlaylists)) {
                        throw new IllegalStateException("Migration didn't properly handle playlists(com.brivira.iptvonline.modules.PlayListFile).\n Expected:\n" + expectedPlaylists + "\n Found:\n" + foundPlaylists);
                    }
                }
            }
        }, "7116bd4c9097b6351b95f5af6352b2f8", "ddf77320cf8fd6be93009f31d27bc132");
        Context context = config.b;
        SupportSQLiteOpenHelper.Configuration.Builder builder = new SupportSQLiteOpenHelper.Configuration.Builder(context);
        builder.b = config.c;
        builder.c = openHelper;
        if (builder.c == null) {
            throw new IllegalArgumentException("Must set a callback to create the configuration.");
        }
        if (builder.a == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        SupportSQLiteOpenHelper.Configuration configuration = new SupportSQLiteOpenHelper.Configuration(builder.a, builder.b, builder.c);
        return config.a.a(configuration);
    }

    @Override
    public final InvalidationTracker a() {
        // These table names must match the created tables for change tracking to cover them.
        return new InvalidationTracker(this, "channels", "playlists");
    }

    @Override
    public final ChannelDao channelDao() {
        // Double-checked locking; the volatile field makes a DAO built on one thread visible to
        // the others.
        ChannelDao channelDao2;
        if (this.channelDao != null) {
            return this.channelDao;
        }
        synchronized (this) {
            if (this.channelDao == null) {
                this.channelDao = new ChannelDao_Impl(this);
            }
            channelDao2 = this.channelDao;
        }
        return channelDao2;
    }
}
