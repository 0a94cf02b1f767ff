/*
 * Presents a multi-unit loader's result as a screen ad. It keeps only a weak link to that loader
 * and, when shown, builds the real ad from the unit the loader then picks.
 */
package com.velvovik.internal.mediation.core

import com.velvovik.internal.WeakHolder
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationScreenAd
import com.cleversolutions.ads.AdError
import java.lang.ref.WeakReference

internal class MultiCoreAd(task: CoreRequestJob)
    : MediationAdBase(), MediationScreenAd {

    /**
     * Once the loader is collected, this ad reports itself expired and cannot be shown.
     */
    private val owner = WeakHolder(WeakReference(task.owner?.get()))

    override fun isExpired(): Boolean {
        return super.isExpired() || owner.reference?.get() == null
    }

    init {
        setSource(task.source)
        setUnitId(task.request.unitId)
        setCostPerMille(task.costPerMille)
        setRevenuePrecision(task.revenuePrecision)
    }

    /**
     * The unit shown may differ from the one whose values init copied; a missing or non-screen
     * result reports EXPIRED.
     */
    override fun showScreen(listener: MediationAdListener) {
        val ad = owner.reference?.get()?.getCurrentLoader()?.createAd()
        if (ad is MediationScreenAd) {
            ad.setListener(listener)
            ad.showScreen(listener)
        } else {
            listener.onAdFailedToShow(this, AdError.EXPIRED)
        }
    }

}
