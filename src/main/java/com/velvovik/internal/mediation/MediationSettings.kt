/*
 * Holds a source's remote extras and the formats turned off for it. update and prepare change them
 * under lock, while the typed getters read extras without the lock and fall back to their defaults
 * when it is null.
 */
package com.velvovik.internal.mediation

import com.velvovik.internal.main.RemoteData
import com.velvovik.mediation.DebugUnit
import com.velvovik.sdk.AdFormat
import org.json.JSONObject

/**
 * A source's settings: the extras of its remote config entry, and the formats it still serves
 * outside bidding.
 */
class MediationSettings(val id: Int) : DebugUnit {
    @JvmField
    val lock = Any()

    @Volatile
    var extras: JSONObject? = null

    private val disabledFormats = HashSet<AdFormat>()

    override val logTag: String
        get() = "Settings $id"

    val platform: Int
        get() = getIntParameter("platform", 0)

    val mode: Int
        get() = getIntParameter("mode", 0)

    val priority: Int
        get() = getIntParameter("priority", 0)

    fun getParameter(name: String): Any? = extras?.opt(name)

    /**
     * Missing extras or a missing key give the default; optInt also converts a numeric string
     * value.
     */
    fun getIntParameter(name: String, defaultValue: Int): Int = extras?.optInt(name, defaultValue) ?: defaultValue

    /** Marks whether the format is still served by this source outside bidding. */
    fun update(format: AdFormat, enabled: Boolean) {
        synchronized(lock) {
            if (enabled) disabledFormats.remove(format) else disabledFormats.add(format)
        }
    }

    /** Readies the settings for a bid of the unit: they carry the bid token of the remote data. */
    fun prepare(remoteData: RemoteData, info: MediationUnitInfo?) {
        synchronized(lock) {
            // Creates extras on first use. putOpt with a null bid token leaves the key untouched,
            // so an earlier token stays.
            val extras = extras ?: JSONObject().also { extras = it }
            extras.putOpt("bid_token", remoteData.bidToken)
        }
    }
}
