/*
 * Declares the queries and writes on the channels and playlists tables. TvDB.channelDao() returns
 * the implementation, ChannelDao_Impl, which is created once per database. Channels and playlists
 * both carry an integer fileTag, and getChannelsByFileTag takes one as its argument.
 */
package com.brivira.iptvonline.db;

import com.brivira.iptvonline.models.PlayListFile;
import com.brivira.iptvonline.models.TvChannel;

import java.util.List;

public interface ChannelDao {

    List<TvChannel> getAllChannels();

    List<PlayListFile> getAllPlaylists();

    List<TvChannel> getChannelsByFileTag(int fileTag);

    PlayListFile getCurrentPlaylist();

    PlayListFile getPlaylist(int id);

    List<TvChannel> getFavoriteChannels();

    void updatePlaylist(PlayListFile playListFile);

    void updateChannel(TvChannel channel);

    void deleteAllChannels();

    int countChannels();

    void deletePlaylist(PlayListFile playListFile);

    void insertPlaylist(PlayListFile playListFile);

    void insertChannel(TvChannel channel);

    void resetPlaylists();

    int getPlaylistCount();

}
