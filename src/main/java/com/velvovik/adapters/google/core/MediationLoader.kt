/*
 * Answers Google's call to load for one request. load finds the controller of the format, takes
 * the ad ready in its core loader, and wraps it in a GoogleMediationBridge, which it hands to
 * Google's callback. It keeps the bridge until createBridge learns whether the response was won.
 * Until an ad is offered, price holds the request's floor.
 */
package com.velvovik.adapters.google.core

import com.cleversolutions.ads.AdSize
import com.google.android.gms.ads.mediation.MediationAdCallback
import com.google.android.gms.ads.mediation.MediationAdConfiguration
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.velvovik.adapters.google.wrapper.GoogleMediationBridge
import com.velvovik.internal.main.AdUnitFactory
import com.velvovik.internal.mediation.MediationBase
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.sdk.AdFormat

/**
 * The bridge's side of one Google request: when Google asks the bridge to load, it answers with
 * the best ad that the library holds ready for the format.
 */
internal class MediationLoader(
    private val id: Int,
    private val format: AdFormat,
    private val adSize: AdSize?,
    private var price: Double
) {

    /**
     * Set only after a successful load; until then createBridge returns null.
     */
    private var bridge: GoogleMediationBridge? = null

    fun getId(): Int = id

    /** The floor of the request, until the bridge offers an ad: then that ad's price. */
    fun getPrice(): Double = price

    fun load(config: MediationAdConfiguration, callback: MediationAdLoadCallback<*, *>) {
        val controller = AdUnitFactory.getAdapter(config.context).controllers[format.value]
        // Natives never take an ad here. Other formats take one only when the controller's core
        // loader is a MediationBase that has a current loader.
        val loader = if (format == AdFormat.NATIVE) null else (controller?.coreLoader as? MediationBase)?.getCurrentLoader()
        // A banner gets only an ad that makes its view; any other stays where it is.
        val ad = if (adSize != null && loader?.ad !is MediationBannerAd) null else loader?.createAd()
        // No loader or no ad fails the Google load with the registry's internal error.
        if (loader == null || ad == null) {
            callback.onFailure(BridgeRegistry.getInternalError())
            return
        }
        // From here getPrice reports the ad's price: a floor of 0.5 and an ad at 1.0 give 1.0.
        price = ad.costPerMille
        val bridge = GoogleMediationBridge(format, ad)
        // The bridge hears the ad's events.
        ad.setListener(bridge)
        if (ad is MediationBannerAd && adSize != null) {
            // The banner request's size is set before the view is made from it.
            loader.request.setAdSize(adSize)
            bridge.setView(ad.createView(loader.request, bridge))
        }
        this.bridge = bridge
        // Google's onSuccess returns the callback that the bridge then reports to; the cast lets
        // any callback type through.
        @Suppress("UNCHECKED_CAST")
        bridge.setCallback((callback as MediationAdLoadCallback<Any, MediationAdCallback>).onSuccess(bridge))
    }

    /** The bridge, when the response was won by it (source 0); else its ad, which lost, is destroyed. */
    fun createBridge(source: Int): GoogleMediationBridge? {
        // Any source other than 0 means the response went elsewhere, so the bridge's ad is
        // destroyed and nothing is returned.
        if (source == 0) return bridge
        bridge?.destroyAd()
        return null
    }
}
