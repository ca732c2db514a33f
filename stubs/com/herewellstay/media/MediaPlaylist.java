// Stand-in for the media player library's MediaPlaylist: a list of items and the index of the
// current one. The index starts at -1, meaning no current item.
package com.herewellstay.media;

import java.util.ArrayList;
import java.util.List;

public class MediaPlaylist {
    public List<MediaItem> items = new ArrayList<>();

    private int currentIndex = -1;

    public void setCurrentIndex(int index) {
        this.currentIndex = index;
    }

    /** The item at the current index, or null when the index is outside the list. */
    public MediaItem getCurrentItem() {
        if (currentIndex < 0 || currentIndex >= items.size()) {
            return null;
        }
        return items.get(currentIndex);
    }
}
