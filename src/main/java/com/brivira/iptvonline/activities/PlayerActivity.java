/*
 * Plays channels through the media library's MediaPlayerActivity, supplying the stream URL from
 * the launching intent, a playlist of all channels and an ad banner. The playlist is built from
 * MainActivity's static channel list and cached in static fields, so it is rebuilt only after
 * MainActivity swaps in a different list object, and its current index follows MainActivity's
 * selected channel.
 */
package com.brivira.iptvonline.activities;

import android.util.Base64;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.herewellstay.media.MediaItem;
import com.herewellstay.media.MediaPlayerActivity;
import com.herewellstay.media.MediaPlaylist;
import com.brivira.iptvonline.AdIds;
import com.brivira.iptvonline.models.TvChannel;

import java.util.List;

public class PlayerActivity extends MediaPlayerActivity {

    private static MediaPlaylist playlistModel;
    public static List<TvChannel> channelList;
    public static TvChannel selectedChannel;

    @Override
    public String getStreamUrl() {
        return getIntent().getStringExtra("ch_stream_url");
    }

    @Override
    public MediaPlaylist buildPlaylist() {
        // Compared by reference, so the same list object reuses the cached playlist. Each channel
        // becomes a MediaItem of name, logo URL and stream URL in list order, so item indexes
        // match list indexes.
        if (channelList != MainActivity.channelList || playlistModel == null) {
            playlistModel = new MediaPlaylist();
            channelList = MainActivity.channelList;
            for (TvChannel channel : channelList) {
                MediaItem media = new MediaItem(channel.channelName, channel.logoUrl, channel.streamUrl);
                playlistModel.items.add(media);
            }
        }

        // indexOf returns -1 when the selected channel is not in the list, and that -1 is passed
        // on to setCurrentIndex unchanged.
        if (selectedChannel != MainActivity.selectedChannel || selectedChannel == null) {
            selectedChannel = MainActivity.selectedChannel;
            playlistModel.setCurrentIndex(channelList.indexOf(selectedChannel));
        }

        return playlistModel;
    }

    @Override
    public View createAdBanner() {
        final AdView adView = new AdView(this);
        String bannerUnitId = new String(Base64.decode(AdIds.bannerId, Base64.DEFAULT));
        adView.setAdUnitId(bannerUnitId);

        adView.setAdSize(AdSize.BANNER);

        // request for ad
        adView.loadAd(new AdRequest.Builder().build());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                View parent = ((View)adView.getParent());
                parent.setVisibility(View.GONE);
            }
            @Override
            public void onAdLoaded() {
                View parent = ((View)adView.getParent());
                parent.setVisibility(View.VISIBLE);
            }
        });

        return adView;
    }
}
