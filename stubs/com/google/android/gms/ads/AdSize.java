// Stand-in for the Google Mobile Ads SDK's AdSize: only the BANNER constant the app asks for.
// It holds no dimensions; nothing is measured or drawn with it.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
