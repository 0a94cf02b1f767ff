/* Stand-in for Google Mobile Ads (not served here): only the members this project calls. */
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.nativead.NativeAdOptions;

public class MediationNativeAdConfiguration extends MediationAdConfiguration {
    private final NativeAdOptions nativeAdOptions;

    public MediationNativeAdConfiguration(Context context, Bundle mediationExtras, NativeAdOptions options) {
        super(context, mediationExtras);
        this.nativeAdOptions = options;
    }

    public NativeAdOptions getNativeAdOptions() { return nativeAdOptions; }
}
