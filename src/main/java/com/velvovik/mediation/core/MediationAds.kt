/*
 * Capability interfaces for ads: a price-only bid, a loader handle, a loader that loads from a
 * request, a banner that builds its view for a request and listener, and a full-screen ad that
 * shows itself.
 */
package com.velvovik.mediation.core

import android.view.View
import com.velvovik.mediation.api.MediationAdListener

/** An ad that is only a bid: it has a price, but no content that can be shown. */
interface MediationAdBid : MediationAd

/** What a network creates to load one request; it answers through the request. */
interface MediationAdLoader

interface MediationAdLoaderWork {
    fun loadAd(request: MediationAdUnitRequest)
}

interface MediationBannerAd : MediationAd {
    fun createView(request: MediationBannerAdRequest, listener: MediationAdListener): View
}

interface MediationScreenAd : MediationAd {
    fun showScreen(listener: MediationAdListener)
}
