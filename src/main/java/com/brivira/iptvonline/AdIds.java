/*
 * Holds the banner and interstitial ad unit ids, each read once from MainActivity when this class
 * is first loaded.
 */
package com.brivira.iptvonline;

import com.brivira.iptvonline.activities.MainActivity;

public final class AdIds {

    public static final String bannerId = MainActivity.bannerId();
    public static final String interstitialId = MainActivity.interstitialId();
}
