// Stand-in for the Consent SDK's ConsentFormListener: empty callbacks for callers to override.
// With the stand-in ConsentForm only onConsentFormError is ever called.
package com.google.ads.consent;

public abstract class ConsentFormListener {
    public void onConsentFormLoaded() {
    }

    public void onConsentFormOpened() {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    public void onConsentFormError(String reason) {
    }
}
