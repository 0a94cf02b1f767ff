/*
 * Routes one format's requests to its core loader. loadAd stores the request and forwards it, and
 * requestAd replays the stored request to a given loader while it is unanswered. onRequestDone
 * detaches the finished loader and fails any request still waiting.
 */
package com.velvovik.internal.main

import com.cleversolutions.ads.AdError
import com.velvovik.internal.content.AdRequest
import com.velvovik.internal.mediation.core.CoreMediationLoader
import com.velvovik.sdk.AdFormat

/**
 * The controller of one format: its core loader, and the request it serves.
 */
class AdController(val format: AdFormat) {
    var coreLoader: CoreMediationLoader? = null
    var ownerHolder: CoreLoaderHolder? = null
    var request: AdRequest? = null

    /** Keeps the request while it waits, and hands it to the core loader. */
    fun loadAd(request: AdRequest) {
        this.request = request
        coreLoader?.loadAd(request)
    }

    /** Loads the request that the controller serves through the loader, while it still waits. */
    fun requestAd(format: AdFormat, loader: CoreMediationLoader) {
        request?.takeUnless { it.isAnswered }?.let { loader.loadAd(it) }
    }

    /** The loader can't serve: it is dropped, and a waiting request fails with its last error. */
    fun onRequestDone(format: AdFormat, loader: CoreMediationLoader) {
        // Identity check: only the loader that is currently attached is dropped, so a report from
        // another loader leaves the current one in place.
        if (coreLoader === loader) coreLoader = null
        val request = request ?: return
        this.request = null
        if (!request.isAnswered) request.onFailure(request.lastError ?: AdError.NO_FILL)
    }
}
