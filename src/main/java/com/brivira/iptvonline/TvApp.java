package com.brivira.iptvonline;

import androidx.appcompat.app.g;
import androidx.i.b;

import com.brivira.iptvonline.db.ChannelDao;
import com.brivira.iptvonline.db.TvDB;

/**
 * Holds the one ChannelDao that adapters reach through getDatabase.
 */
public class TvApp extends b {
    private static ChannelDao database;

    static {
        g.l();
    }

    public static ChannelDao getDatabase() {
        return database;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set once in onCreate, so getDatabase returns null if it is called before this runs.
        database = TvDB.getInstance(this).channelDao();
    }
}
