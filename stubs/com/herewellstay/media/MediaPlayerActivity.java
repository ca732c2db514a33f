// Stand-in for the media player library's MediaPlayerActivity: a plain player screen built in
// code. It plays getStreamUrl() in a VideoView, shows the current playlist item's name above it
// and puts the subclass's ad banner below. No playlist navigation, controls or logo display.
package com.herewellstay.media;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

public abstract class MediaPlayerActivity extends AppCompatActivity {

    public abstract String getStreamUrl();

    public abstract MediaPlaylist buildPlaylist();

    public abstract View createAdBanner();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MediaPlaylist playlist = buildPlaylist();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView titleView = new TextView(this);
        MediaItem current = playlist.getCurrentItem();
        if (current != null) {
            titleView.setText(current.name);
        }
        root.addView(titleView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        VideoView videoView = new VideoView(this);
        root.addView(videoView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        FrameLayout bannerContainer = new FrameLayout(this);
        bannerContainer.addView(createAdBanner());
        root.addView(bannerContainer, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(root);

        videoView.setVideoURI(Uri.parse(getStreamUrl()));
        videoView.start();
    }
}
