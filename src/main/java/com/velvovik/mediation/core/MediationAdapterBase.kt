/*
 * MediationAdapterBase carries a source, its settings, and initialization and mute state, along
 * with a loadAd that fails the request at once; network adapters override that loadAd.
 * MediationRtbAdapter adds a client-bidding switch. The mute state lives on the adapter, and
 * applyMuted writes it into a mutable request. A change therefore reaches only requests that are
 * handed the value after it.
 */
package com.velvovik.mediation.core

import com.cleversolutions.ads.AdError
import com.velvovik.internal.mediation.MediationSettings
import com.velvovik.internal.mediation.MediationSource
import com.velvovik.mediation.DebugUnit
import com.velvovik.mediation.MediationInfo

/**
 * A network's adapter, found by its source through the class name. This base serves a source whose
 * adapter is not in the build: it loads nothing.
 */
open class MediationAdapterBase : DebugUnit {

    /** Set by the source that creates the adapter. */
    var source: MediationSource? = null
        internal set

    /** The source's settings. */
    val config: MediationSettings
        get() = (source ?: MediationSource.unknown).config

    /**
     * This is empty rather than null while no source is set, just as config falls back to the
     * unknown source's settings.
     */
    open val sdkVersion: String
        get() = source?.version ?: ""

    var isInitialized = false
        private set

    /** The ad sound setting that the adapter hands on to its next requests. */
    var isMuted = false
        private set

    override val logTag: String
        get() = source?.name ?: "Adapter"

    open fun initialize() {
        isInitialized = true
    }

    open fun onMuteAdSoundsChanged(mute: Boolean) {
        isMuted = mute
    }

    /** Starts the load of the request, whose result comes back through the request. */
    open fun loadAd(request: MediationAdUnitRequest): MediationAdLoader? {
        // The failure goes through the request before null is returned, so the request's result
        // path still runs even though there is no loader. An example message is "X adapter does
        // not load Banner ads".
        request.onFailure(AdError(10, "$logTag adapter does not load ${request.getFormat().label} ads"))
        return null
    }

    /** Hands the ad sound setting on to a request that takes it. */
    protected fun applyMuted(request: MediationAdUnitRequest) {
        (request as? MediationMutableAdUnitRequest)?.setVideoMuted(isMuted)
    }

    /**
     * Both mediation calls throw here; only an adapter that overrides them supports them.
     */
    open fun migrateToMediation(mediationId: Int) {
        throw UnsupportedOperationException("$logTag can't migrate to mediation $mediationId")
    }

    open fun connectToOwnMediation(info: MediationInfo) {
        throw UnsupportedOperationException("$logTag has no own mediation for ${info.net}")
    }
}

/** An adapter whose network bids on the client. */
open class MediationRtbAdapter : MediationAdapterBase() {
    /**
     * The flag is a plain mutable field with no lock, defaulting to false.
     */
    var isClientBidFlowDisabled = false
}
