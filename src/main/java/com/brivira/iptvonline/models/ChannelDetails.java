package com.brivira.iptvonline.models;

/**
 * Playlist header attributes read from the #EXTM3U line. Any of them may be null.
 */
public final class ChannelDetails {
    public String name;
    public String type;
    public String dlnaExtras;
    public String plugin;
}
