/*
 * Loads LevelPlay banners for ad-view formats and leaves every other request to the base adapter.
 */
package com.velvovik.adapters.ironsource

import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationRtbAdapter

/** The adapter of LevelPlay: it loads banners, and bids on the client. */
class IronSourceAdapter : MediationRtbAdapter() {
    override fun loadAd(request: MediationAdUnitRequest): MediationAdLoader? {
        val bannerRequest = request.forBannerAd()
        // forBannerAd returns the request when it has a size or is a banner. A non-ad-view format,
        // or a request with neither, goes to the base adapter.
        if (!request.getFormat().isAdView || bannerRequest == null) return super.loadAd(request)
        applyMuted(request)
        return IronSourceBannerAd(bannerRequest)
    }
}
