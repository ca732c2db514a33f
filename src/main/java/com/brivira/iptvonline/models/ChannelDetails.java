package com.brivira.iptvonline.models;

/**
 * Plain holder of four strings with no behavior.
 */
public final class ChannelDetails {
    public String first;
    public String second;
    public String third;
    public String fourth;
}
