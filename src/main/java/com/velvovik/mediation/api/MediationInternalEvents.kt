/*
 * Two interfaces for watching the load pipeline. A unit exposes its price, status, error, cache
 * state, source details and revenue precision, and the handler is given the changed unit together
 * with a code for its kind.
 */
package com.velvovik.mediation.api

import com.cleversolutions.ads.AdError
import com.velvovik.mediation.DebugUnit
import com.velvovik.mediation.MediationInfo

/**
 * Hears each change of a loading unit: a core loader's unit (event 0), a bidding unit (1) or a
 * waterfall unit (2).
 */
interface MediationInternalEventHandler {
    fun onEvent(unit: DebugUnit, event: Int)
}

/** A unit that reports its state to the event handler. */
interface MediationInternalEventUnit {
    val costPerMille: Double
    val status: Int
    val error: AdError?
    val isAdCached: Boolean
    val sourceName: String
    val versionInfo: String
    val networkInfo: MediationInfo
    val revenuePrecision: Int

    fun toggleIgnoreMode()
}
