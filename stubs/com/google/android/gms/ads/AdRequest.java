// Stand-in for the Google Mobile Ads SDK's AdRequest: an empty request built by Builder. It
// carries no targeting and is never sent anywhere.
package com.google.android.gms.ads;

public final class AdRequest {
    /** Error code reported when no ad is available; the stand-ins always report it. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
