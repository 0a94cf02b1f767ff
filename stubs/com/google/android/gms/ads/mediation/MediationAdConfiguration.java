/* Stand-in for Google Mobile Ads (not served here): only the members this project calls. */
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

/** What the host hands an adapter for one load: its context and the request's extras for it. */
public class MediationAdConfiguration {
    private final Context context;
    private final Bundle mediationExtras;

    public MediationAdConfiguration(Context context, Bundle mediationExtras) {
        this.context = context;
        this.mediationExtras = mediationExtras;
    }

    public Context getContext() { return context; }

    public Bundle getMediationExtras() { return mediationExtras; }
}
