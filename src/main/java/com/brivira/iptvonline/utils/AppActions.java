/*
 * Static helpers that hand the app's share, rate and contact actions to other apps through
 * intents, plus a counter that paces interstitial ads. Each action needs a live Activity to start
 * from. The counter is shared by every caller for the life of the process.
 */
package com.brivira.iptvonline.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.brivira.iptvonline.R;

/**
 * Drawer actions (share, rate, contact) and the interstitial ad pacing.
 */
public class AppActions {

    /**
     * The package name is appended to this prefix, both for the share text and for the browser
     * fallback in rateApp.
     */
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

    // The interstitial is due on every Nth channel tap
    private static final int INTERSTITIAL_EVERY = 3;

    private static int channelTaps = 0;

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT,
                "Watch your IPTV playlists with this app: " + STORE_URL + activity.getPackageName());
        // The chooser wraps the send intent, so the intent actually started carries the send
        // intent in EXTRA_INTENT.
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }

    public static void rateApp(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            // No store app installed, open the store page in a browser
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(STORE_URL + activity.getPackageName())));
        }
    }

    public static void contactUs(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + activity.getString(R.string.contact_email))));
    }

    // Counts this channel tap; true on every INTERSTITIAL_EVERY-th one
    public static boolean shouldShowInterstitial() {
        // Example: taps 1 and 2 return false, tap 3 returns true, then 6, 9 and so on. The count
        // is never reset.
        channelTaps++;
        return channelTaps % INTERSTITIAL_EVERY == 0;
    }
}
