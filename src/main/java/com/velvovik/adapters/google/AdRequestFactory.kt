/*
 * Builds the Google request for a library request and registers it with the bridge registry.
 */
package com.velvovik.adapters.google

import com.google.android.gms.ads.AdRequest
import com.velvovik.adapters.google.core.BridgeRegistry
import com.velvovik.adapters.google.core.LoaderHandle
import com.velvovik.mediation.core.MediationAdUnitRequest

internal object AdRequestFactory {
    /** The Google request of a library request; it carries the bridge loader, which the handle keeps. */
    fun create(request: MediationAdUnitRequest, handle: LoaderHandle): AdRequest {
        val builder = AdRequest.Builder()
        // The registry gets the builder before build() runs, so whatever it adds is part of the
        // returned request. The handle keeps the loader for when the response is applied.
        handle.setLoader(BridgeRegistry.registerRequest(request, builder))
        return builder.build()
    }
}
