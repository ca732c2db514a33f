/*
 * Application class that turns on vector drawables from resources in a static block and, in
 * onCreate, fetches the channel DAO from TvDB and keeps it in a static field for adapters to
 * reach.
 */
package com.brivira.iptvonline;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.brivira.iptvonline.db.ChannelDao;
import com.brivira.iptvonline.db.TvDB;

public class TvApp extends MultiDexApplication {
    private static ChannelDao database;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Returns null until onCreate has run.
     */
    public static ChannelDao getDatabase() {
        return database;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        database = TvDB.getInstance(this).channelDao();
    }
}
