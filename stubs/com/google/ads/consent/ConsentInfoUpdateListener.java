// Stand-in for the Consent SDK's ConsentInfoUpdateListener: the result of a consent status
// request. The stand-in ConsentInformation only ever calls onConsentInfoUpdated.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
