/*
 * Wraps a Google native ad; destroying the wrapper runs the base cleanup and then destroys the
 * Google ad.
 */
package com.velvovik.adapters.google

import com.google.android.gms.ads.nativead.NativeAd
import com.velvovik.mediation.core.MediationAdBase

/** A Google native ad as the library's ad. */
internal class NativeAdWrapper(val nativeAd: NativeAd) : MediationAdBase() {
    override fun destroy() {
        super.destroy()
        nativeAd.destroy()
    }
}
