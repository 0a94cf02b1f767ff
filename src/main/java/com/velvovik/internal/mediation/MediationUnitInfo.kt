/*
 * Wraps one unit's JSON from the remote data and works out its source and format from it. The
 * source is looked up or created once, from the "code" and "net" keys. refresh can look it up
 * again by name and take the format named by the "format" key.
 */
package com.velvovik.internal.mediation

import com.velvovik.internal.content.AdRequest
import com.velvovik.mediation.MediationInfo
import com.velvovik.sdk.AdFormat
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * One network unit of the remote data: its source (by "code", else by "net"), its format and its
 * keys ("unit" id, "price", "adl" load type and the network's own keys).
 */
class MediationUnitInfo(@JvmField var format: AdFormat, @JvmField val data: JSONObject) : MediationInfo {

    var source: MediationSource =
        MediationSourceUtils.getOrCreateSource(data.optInt("code", -1), data.optString("net").ifEmpty { null })

    /**
     * An empty or missing "net" key falls back to the source's name.
     */
    override val net: String
        get() = data.optString("net").ifEmpty { source.name }

    val price: Double
        get() = data.optDouble("price", 0.0)

    /** The mediation unit that uses this info. */
    var unitReference: WeakReference<MediationUnit>? = null

    fun getParameter(name: String): Any? = data.opt(name)

    /** Finds the source again by name, and takes the format that the keys name, if any. */
    fun refresh() {
        MediationSourceUtils.findSourceByName(net)?.let { source = it }
        val field = data.optString("format")
        // A value that matches no entry's field leaves the format unchanged.
        AdFormat.entries.firstOrNull { it.field == field }?.let { format = it }
    }

    /** An ad of this unit serves the format: the same format, or native ads in a banner. */
    fun serves(format: AdFormat): Boolean {
        // A native unit serves banner requests too, but not the other way round: a banner unit
        // does not serve native requests.
        return this.format == format || (this.format == AdFormat.NATIVE && format == AdFormat.BANNER)
    }

    fun accepts(request: AdRequest): Boolean = serves(request.format)
}

/** The part of the library that a unit's info belongs to. */
interface MediationUnit : com.velvovik.mediation.DebugUnit
