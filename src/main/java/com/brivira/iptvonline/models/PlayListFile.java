/*
 * Mirrors one row of the playlists table, whose unique index stores each path and fileTag pair
 * only once. It is Serializable, so it can be written with Java serialization.
 */
package com.brivira.iptvonline.models;

import java.io.Serializable;

public final class PlayListFile implements Serializable {
    public int pId;
    public String name;
    public String path;
    public long lastModified;
    public boolean current;
    public int fileTag;

    public PlayListFile() {
    }

    public PlayListFile(String name, String path, long lastModified, int fileTag) {
        this.name = name;
        this.path = path;
        this.lastModified = lastModified;
        // New playlists start marked as current.
        this.current = true;
        this.fileTag = fileTag;
    }

    @Override
    public final String toString() {
        // fileTag is left out of this text.
        return "PlayListFile{" +
                "p_id=" + pId +
                ", name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", lastModified=" + lastModified +
                ", current=" + current +
                '}';
    }
}
