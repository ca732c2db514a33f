// Stand-in for the Consent SDK's ConsentStatus: the three states a user's ad consent can be in.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
