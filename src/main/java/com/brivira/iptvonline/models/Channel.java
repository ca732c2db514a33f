/*
 * Plain field holder for one playlist entry, which TvChannel extends with database fields.
 * toString labels each field by its column name in the channels table, such as mStreamURL for
 * streamUrl.
 */
package com.brivira.iptvonline.models;

public class Channel {

    public String channelName;
    public int duration;
    public String streamUrl;
    public String logoUrl;
    public String groupTitle;
    public String type;
    public String dlnaExtras;
    public String plugin;

    @Override
    public String toString() {
        return "mChannelName='" + channelName + '\'' +
                ", mDuration=" + duration +
                ", mStreamURL='" + streamUrl + '\'' +
                ", mLogoURL='" + logoUrl + '\'' +
                ", mGroupTitle='" + groupTitle + '\'' +
                ", mType='" + type + '\'' +
                ", mDLNAExtras='" + dlnaExtras + '\'' +
                ", mPlugin='" + plugin + '\'';
    }

}
