/*
 * One row of the channels table: Channel's eight fields plus the row id cid, a favorite flag, and
 * the fileTag that the playlists table also carries.
 */
package com.brivira.iptvonline.models;

public final class TvChannel extends Channel {

    public int cid;

    public boolean favorite;

    public int fileTag;

    public TvChannel() {
        super();
    }

    /**
     * Copies all eight Channel fields, starts the channel as not favorite, and leaves cid at 0.
     */
    public TvChannel(Channel channel, int fileTag) {
        this.channelName = channel.channelName;
        this.dlnaExtras = channel.dlnaExtras;
        this.duration = channel.duration;
        this.groupTitle = channel.groupTitle;
        this.logoUrl = channel.logoUrl;
        this.plugin = channel.plugin;
        this.streamUrl = channel.streamUrl;
        this.type = channel.type;
        this.favorite = false;
        this.fileTag = fileTag;
    }

    @Override
    public final String toString() {
        return "TvChannel{" +
                "cid=" + cid +
                ", favorite=" + favorite +
                ", fileTag=" + fileTag +
                '}';
    }
}
