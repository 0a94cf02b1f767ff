/*
 * A singleton holding one AdController per AdFormat entry and the application context. getAdapter
 * must get a context before createNativeAd, or requests are built with a null context.
 */
package com.velvovik.internal.main

import android.content.Context
import com.velvovik.internal.content.AdRequest
import com.velvovik.internal.mediation.MediationUnitInfo
import com.velvovik.internal.mediation.MediationSource
import com.velvovik.sdk.AdFormat
import org.json.JSONObject

/**
 * Holds the controller of each format, and makes the requests of the library's own native ads.
 */
object AdUnitFactory {

    @JvmStatic
    var placement: String? = null

    private var context: Context? = null

    /**
     * Indexed by ordinal: slot i holds the controller of AdFormat.entries[i].
     */
    val controllers: Array<AdController?> = Array(AdFormat.entries.size) { AdController(AdFormat.entries[it]) }

    /** The factory, which keeps the application context for the requests it makes. */
    fun getAdapter(context: Context?): AdUnitFactory {
        // A null context keeps the one stored before, and only the application context is kept, so
        // an activity passed in is not retained.
        if (context != null) this.context = context.applicationContext
        return this
    }

    /** A request of the exchange's unit casId, in the format. */
    fun createNativeAd(casId: String, format: AdFormat): AdRequest {
        val data = JSONObject().put("code", MediationSource.template.id)
            .put("net", MediationSource.template.name).put("unit", casId)
        return AdRequest(context, format, MediationUnitInfo(format, data))
    }
}
