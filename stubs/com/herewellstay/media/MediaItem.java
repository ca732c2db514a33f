// Stand-in for the media player library's MediaItem: a name, a logo URL and a stream URL.
package com.herewellstay.media;

public class MediaItem {
    public final String name;
    public final String logoUrl;
    public final String streamUrl;

    public MediaItem(String name, String logoUrl, String streamUrl) {
        this.name = name;
        this.logoUrl = logoUrl;
        this.streamUrl = streamUrl;
    }
}
