// Stand-in for the Google Mobile Ads SDK's AdListener: empty callbacks for callers to override.
// With the stand-in ads only onAdFailedToLoad is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
