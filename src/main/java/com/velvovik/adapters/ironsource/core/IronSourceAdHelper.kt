/*
 * Keeps a set of LevelPlay unit ids that requests have prepared, shared by all threads under the
 * set's own lock. It also fills a library ad from LevelPlay's ad info and tells which network
 * names the library knows.
 */
package com.velvovik.adapters.ironsource.core

import com.unity3d.mediation.LevelPlayAdInfo
import com.velvovik.adapters.ironsource.applyAdInfo
import com.velvovik.mediation.api.MediationAdFactory
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdUnitRequest

/**
 * Keeps the LevelPlay units that requests have prepared, and fills loaded ads from LevelPlay's
 * ad info.
 */
object IronSourceAdHelper {
    /**
     * Ids only, so a unit prepared twice is stored once.
     */
    private val preparedUnits = HashSet<String>()

    fun isPrepared(unitId: String): Boolean = synchronized(preparedUnits) { unitId in preparedUnits }

    fun prepareRequest(request: MediationAdUnitRequest) {
        // A request without a unit id is not recorded.
        val unitId = request.getUnitId() ?: return
        synchronized(preparedUnits) { preparedUnits.add(unitId) }
    }

    fun releaseUnit(unitId: String?) {
        // One release removes the unit however often it was prepared; a null or unknown id changes
        // nothing.
        synchronized(preparedUnits) { preparedUnits.remove(unitId) }
    }

    /** The ad filled from the info: unit, source, creative, price, precision and extras. */
    fun createAd(ad: MediationAdBase, request: MediationAdUnitRequest, adInfo: LevelPlayAdInfo): MediationAd {
        // The ad is changed in place and returned as the same object.
        ad.applyAdInfo(adInfo, adInfo.getAdNetwork(), request.getUnitLabel())
        return ad
    }

    /** A network that the library knows by name. */
    fun isSupportedNetwork(network: String?): Boolean {
        // A name the factory maps to code 0 counts as unsupported, as does a null name.
        return network != null && MediationAdFactory.getSourceCode(network) != 0
    }
}
