/*
 * Keeps the shared, index-addressed list MediationSource.sources and the helpers that read and
 * change it: lookup by slot or by name/alias, creation with null padding, translation of legacy
 * numeric ids, a hex bitmask of enabled sources, adapter disabling and mute propagation.
 * applyConfig is the main path: it clears every source's extras under MediationSource.lock, then
 * for each JSON entry resolves a key, gets or creates the source through getOrCreateSource, skips
 * unknown or disabled ones, and merges the entry into the adapter's config extras. createSource
 * and findSourceByName take no lock themselves; getOrCreateSource and disableAdapters call them
 * while holding MediationSource.lock.
 */
package com.velvovik.internal.mediation

import android.util.Log
import com.velvovik.internal.ConfigParser
import com.velvovik.internal.ErrorLogger
import com.velvovik.internal.services.AppServices
import com.velvovik.mediation.debug
import com.velvovik.sdk.base.CASHandler
import org.json.JSONArray

@Suppress("ConstPropertyName", "unused")
object MediationSourceUtils {

    private const val AdSourceAppLovinMAX = 0
    private const val AdSourceMyTarget = 1
    private const val AdSourceUnityAds = 3
    private const val AdSourceIronSource = 4
    private const val AdSourceLiftoff = 5
    private const val AdSourceTapJoy = 6
    private const val AdSourceVerizonDSP = 7
    private const val AdSourceAmazon = 9
    private const val AdSourceInMobiOM = 10
    private const val AdSourceMintegral = 11
    private const val AdSourceOguryPrebid = 13
    private const val AdSourceYandexAds = 14
    private const val AdSourceCriteo = 15
    private const val AdSourceMyTargetOM = 16
    private const val AdSourceIronSourceOM = 18
    private const val AdSourceInnerActive = 19
    private const val AdSourceYandexRTB = 21
    private const val AdSourceTapJoyOM = 23
    private const val AdSourceMolocoOM = 24
    private const val AdSourceMolocoSDK = 25
    private const val AdSourceTencentGDT = 26
    private const val AdSourceHyprmxOM = 27
    private const val AdSourceBeachfront = 28
    private const val AdSourcePubMatic = 29
    private const val AdSourcePubNative = 30
    private const val AdSourceSmaatoOM = 31
    private const val AdSourceTencentSmail = 32
    private const val AdSourceTencentOM = 33

    @JvmStatic
    fun mapLegacyId(id: Int): Int {
        return when (id) {
            AdSourceInnerActive -> 38
            AdSourceAppLovinMAX -> 2
            AdSourceIronSource -> 8
            AdSourceUnityAds -> 7
            AdSourceOguryPrebid -> 17
            AdSourceInMobiOM -> 4
            AdSourceMintegral -> 32
            AdSourceVerizonDSP -> 45
            AdSourceTapJoy -> 16
            AdSourceLiftoff -> 13
            AdSourceMyTarget -> 9
            AdSourceMyTargetOM -> 47
            AdSourceYandexAds -> 18
            AdSourceYandexRTB -> 44
            AdSourceCriteo -> 19
            AdSourceAmazon -> 10
            AdSourcePubMatic -> 65
            AdSourceTapJoyOM -> 28
            AdSourceMolocoSDK -> 52
            AdSourceSmaatoOM -> 23
            AdSourceIronSourceOM -> 6
            AdSourceHyprmxOM -> 62
            AdSourceMolocoOM -> 30
            AdSourceBeachfront -> 70
            AdSourceTencentGDT -> 57
            AdSourcePubNative -> 33
            AdSourceTencentOM -> 0
            AdSourceTencentSmail -> 0
            2 -> 11
            8 -> 49
            20 -> 50
            else -> id
        }
    }

    /**
     * Only adapters that report isInitialized are told; null slots and sources without an adapter
     * are skipped, and a throw from one adapter is logged at WARN without stopping the loop.
     */
    fun updateMuteSounds(enable: Boolean) {
        for (source in MediationSource.sources) {
            if (source == null) continue
            val adapter = source.adapter ?: continue
            try {
                if (adapter.isInitialized) {
                    adapter.onMuteAdSoundsChanged(enable)
                }
            } catch (error: Throwable) {
                debug(adapter, "Update mute sounds failed ${Log.getStackTraceString(error)}", Log.WARN)
            }
        }
    }

    /**
     * Never returns null: an index past the end or an empty slot both yield
     * MediationSource.unknown.
     */
    fun getSource(id: Int): MediationSource {
        return MediationSource.sources.getOrNull(id)
            ?: MediationSource.unknown
    }

    /**
     * Pads the list with nulls so the slot exists, then overwrites whatever was there. With 3
     * slots and index 5, nulls are added at 3, 4 and 5 before slot 5 is set. Note the constructor
     * takes id last.
     */
    fun createSource(id: Int, index: Int, name: String, alias: String?, version: String?): MediationSource {
        val sources = MediationSource.sources
        if (sources.size <= index) {
            sources.ensureCapacity(index + 1)
            while (sources.size <= index) {
                sources.add(null)
            }
        }
        val source = MediationSource(index, name, alias, version, id)
        sources[index] = source
        return source
    }

    fun getOrCreateSource(id: Int, name: String?): MediationSource {
        when (id) {
            // These ids are redirected before any lookup; 67 and 68 return whatever slot 11 or 57
            // holds, or unknown if that slot is empty.
            14, 53 -> return MediationSource.unknown
            29 -> return MediationSource.placeholder
            67 -> return getSource(11)
            68 -> return getSource(57)
            else -> {}
        }
        synchronized(MediationSource.lock) {
            val sources = MediationSource.sources
            var source = sources.getOrNull(id)
            if (source == null) {
                when {
                    name == null -> {
                        // An id with no existing slot and no name cannot be created, so the stack
                        // trace is logged and unknown returned.
                        debug(AppServices, "Invalid ad source configuration found ${Log.getStackTraceString(Error())}", Log.ERROR)
                        return MediationSource.unknown
                    }
                    name == MediationSource.template.name -> {
                        // An id below 1 appends at the end; with 40 slots, id 0 becomes index 40.
                        val index = if (id < 1) sources.size else id
                        source = MediationSource.template
                        val newSource = createSource(source.id, index, source.name, null, null)
                        // The copy shares the template's config object; applyConfig detects that
                        // by identity and swaps in its own MediationSettings.
                        newSource.config = source.config
                        return newSource
                    }
                    else -> {
                        // A name or alias match returns the existing source even if its index
                        // differs from id. Otherwise it goes to slot id, or at the end when id < 1.
                        val foundSource = findSourceByName(name)
                        if (foundSource != null) {
                            return foundSource
                        }
                        val index = if (id < 1) sources.size else id
                        // The new source uses the slot index as its id too, so a later
                        // getSource(index) finds it.
                        return createSource(index, index, name, null, "0.0.0")
                    }
                }
            }
            return source
        }
    }

    /**
     * Linear scan in slot order; the first slot whose alias or name matches wins, with alias
     * checked before name inside each slot.
     */
    fun findSourceByName(name: String): MediationSource? {
        val sources = MediationSource.sources
        var i = 0
        val count = sources.size
        while (i < count) {
            val source = sources[i]
            if (source != null) {
                if (source.alias == name) return source
                if (source.name == name) return source
            }
            i++
        }
        return null
    }

    fun Byte.toHex(): CharSequence {
        // Always two lowercase hex digits; a negative byte is printed unsigned, so bit pattern
        // 0x81 gives "81".
        return String.format("%02x", this)
    }

    /**
     * One bit per source index, bit index%8 of byte index/8, bytes emitted in order. With 10 slots
     * and enabled sources at 0 and 9, the bytes are 0x01 and 0x02, giving "0102". Sources with a
     * null className never set a bit.
     */
    fun buildEnabledMask(): String {
        val sources = MediationSource.sources
        val mask = ByteArray((sources.size + 7) / 8)
        for (source in sources) {
            if (source == null || source.className == null) {
                continue
            }
            if (source.isEnabled) {
                val index = source.index
                mask[index / 8] = (mask[index / 8].toInt() or (1 shl (index % 8))).toByte()
            }
        }
        return mask.joinToString("", transform = { it.toHex() })
    }

    /**
     * Each name replaces the first matching source's adapter with AdapterState.disabled; names
     * with no match are ignored.
     */
    fun disableAdapters(names: List<String>, disabledBy: String) {
        synchronized(MediationSource.lock) {
            for (name in names) {
                val source = findSourceByName(name)
                if (source != null) {
                    debug(AppServices, "${source.name} Adapter disabled by $disabledBy", Log.DEBUG)
                    source.adapter = AdapterState.disabled
                }
            }
        }
    }

    fun applyConfig(mediation: JSONArray?) {
        val sources = MediationSource.sources
        // Clearing first means sources missing from the new array end with no extras, and the
        // merge branch below only sees extras added earlier in this same pass.
        synchronized(MediationSource.lock) {
            for (source in sources) {
                source?.config?.extras = null
            }
        }
        if (mediation != null) {
            for (i in 0 until mediation.length()) {
                try {
                    val source = mediation.optJSONObject(i) ?: continue
                    val id = source.optInt("code", -1)
                    // A non-negative "code" wins; otherwise the legacy "id" is mapped. With both
                    // absent the key is -1, which getOrCreateSource appends at the end or resolves
                    // by name.
                    val key = if (id >= 0) id else mapLegacyId(source.optInt("id", -1))
                    val sourceName = source.opt("net")?.toString()
                    val mediationSource = getOrCreateSource(key, sourceName)
                    if (mediationSource === MediationSource.unknown) {
                        continue
                    }
                    val adapter = mediationSource.getAdapter(false)
                    if (adapter === AdapterState.disabled) {
                        continue
                    }
                    // Identity check: a source still sharing the template's config gets its own
                    // settings so later changes do not reach the template.
                    if (mediationSource.config === MediationSource.template.config) {
                        mediationSource.config = MediationSettings(key)
                    }
                    adapter.config.apply {
                        synchronized(lock) {
                            // Existing extras get every key of the entry copied in lowercase,
                            // overwriting equal keys; otherwise extras is built from the whole
                            // entry by ConfigParser.parse.
                            extras?.run {
                                val keys = source.keys()
                                while (keys.hasNext()) {
                                    val extKey = keys.next()
                                    put(extKey.lowercase(), source.get(extKey))
                                }
                            } ?: run {
                                extras = ConfigParser.parse(source)
                            }
                        }
                    }
                } catch (error: Throwable) {
                    // A failure in one entry is logged and the loop moves on to the next entry.
                    ErrorLogger.log(error, StringBuilder("Configure ad source "), AppServices, Log.ERROR)
                }
            }
        }
    }

    fun postMuteUpdate(enable: Boolean) {
        // Runs the mute update later on CASHandler instead of on the caller's thread.
        CASHandler.post {
            updateMuteSounds(enable)
        }
    }
}
