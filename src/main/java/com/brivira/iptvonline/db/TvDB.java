/*
 * Holds the process-wide Room database stored in IPTV_channels.db. getInstance builds it on the
 * first call and returns that same instance afterwards. channelDao() is the entry point for data
 * access.
 */
package com.brivira.iptvonline.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class TvDB extends RoomDatabase {

    private static TvDB instance;

    public static TvDB getInstance(Context context) {

        if (instance == null) {
            // Uses the application context so the cached instance keeps no activity alive.
            Context appContext = context.getApplicationContext();
            if ("IPTV_channels.db".trim().length() == 0) {
                throw new IllegalArgumentException("Cannot build a database with null or empty name. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder");
            }
            RoomDatabase.Builder<TvDB> builder = Room.databaseBuilder(
                    appContext,
                    TvDB.class,
                    "IPTV_channels.db"
            );

            // When the stored schema version has no migration path, Room drops and recreates the
            // tables, so saved channels and playlists are lost.
            builder.fallbackToDestructiveMigration();
            // Lets DAO calls run on the UI thread without Room throwing.
            builder.allowMainThreadQueries();
            instance = builder.build();
        }

        return instance;
    }

    public abstract ChannelDao channelDao();

}
