/*
 * Loads Google ads only as natives, for both the native and the banner format.
 */
package com.velvovik.adapters.google

import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationAdapterBase

/** The adapter of Google Mobile Ads: it loads native ads, which banners show too. */
class GoogleAdapter : MediationAdapterBase() {
    override fun loadAd(request: MediationAdUnitRequest): MediationAdLoader? {
        // forNativeAd returns the request only for the native and banner formats; any other format
        // goes to the base adapter.
        val nativeRequest = request.forNativeAd() ?: return super.loadAd(request)
        // The muted setting is applied before the loader is created.
        applyMuted(request)
        return NativeAdLoader(nativeRequest)
    }
}
