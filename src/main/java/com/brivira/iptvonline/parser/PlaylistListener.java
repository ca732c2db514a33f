/*
 * Callbacks for a playlist reader; M3uParser.flushChannel delivers each finished channel through
 * onChannel.
 */
package com.brivira.iptvonline.parser;

import com.brivira.iptvonline.models.Channel;
import com.brivira.iptvonline.models.ChannelDetails;

/**
 * Receives the playlist header and then each channel as it is read.
 */
public interface PlaylistListener {

    void onHeader(ChannelDetails details);

    void onChannel(Channel channel);

}
