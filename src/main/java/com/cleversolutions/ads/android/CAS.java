/*
 * Reports the SDK's version name from the build config; the class has no instances.
 */
package com.cleversolutions.ads.android;

import com.velvovik.sdk.android.BuildConfig;

public final class CAS {
    private CAS() {
    }

    public static String getSDKVersion() {
        return BuildConfig.VERSION_NAME;
    }
}
