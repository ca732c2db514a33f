// Stand-in for the Consent SDK's ConsentForm: there is no consent server here, so load() reports
// an error to the listener and the form never loads; show() then has nothing to show. The
// privacy URL and the chosen options are accepted and ignored.
package com.google.ads.consent;

import android.content.Context;

import java.net.URL;

public class ConsentForm {
    private final ConsentFormListener listener;

    private ConsentForm(ConsentFormListener listener) {
        this.listener = listener;
    }

    /** Reports the failure to the listener at once, on the calling thread. */
    public void load() {
        if (listener != null) {
            listener.onConsentFormError("No consent server is available; the form cannot load.");
        }
    }

    /** The form never loads, so this shows nothing. */
    public void show() {
    }

    public static class Builder {
        private ConsentFormListener listener;

        public Builder(Context context, URL privacyPolicyUrl) {
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public Builder withAdFreeOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(listener);
        }
    }
}
