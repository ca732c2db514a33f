/*
 * Holds the outcome of a playlist load. channels starts as an empty list, so it is never null
 * unless reassigned.
 */
package com.brivira.iptvonline.parser;

import com.brivira.iptvonline.models.ChannelDetails;
import com.brivira.iptvonline.models.TvChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a playlist load. details stays null when the file has no #EXTM3U header.
 */
public final class ParsedPlaylist {
    public ChannelDetails details;
    public List<TvChannel> channels = new ArrayList<>();
}
