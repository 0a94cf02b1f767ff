/* Stand-in for Google Mobile Ads (not served here): only the members this project calls. */
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationAdLoadCallback<AdT, CallbackT> {
    CallbackT onSuccess(AdT ad);

    void onFailure(AdError error);
}
