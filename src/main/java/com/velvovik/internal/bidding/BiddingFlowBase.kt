/*
 * Turns the per-network ad requests for one format into bid units. For each request it decides
 * whether the request is moved to another mediation, bid on the device through an RTB adapter,
 * given its own source unit, or gathered into one server-side bid. buildBidUnits walks requests
 * and calls createBidUnit, which tries applyRequestParams and createSourceUnit in a fixed order. A
 * consumed request has its slot in requests set to null. Requests routed to the server flow
 * collect in rtbUnits until buildBidUnits wraps them in a single NativeBidUnit.
 */
package com.velvovik.internal.bidding

import android.util.Log
import com.velvovik.internal.bidding.source.SourceUnitA
import com.velvovik.internal.bidding.source.SourceUnitB
import com.velvovik.internal.bidding.source.SourceUnitC
import com.velvovik.internal.bidding.source.SourceUnitD
import com.velvovik.internal.bidding.source.SourceUnitE
import com.velvovik.internal.bidding.source.SourceUnitF
import com.velvovik.internal.bidding.source.SourceUnitG
import com.velvovik.internal.bidding.source.SourceUnitH
import com.velvovik.internal.bidding.source.SourceUnitI
import com.velvovik.internal.bidding.source.SourceUnitJ
import com.velvovik.internal.bidding.source.SourceUnitK
import com.velvovik.internal.bidding.source.SourceUnitL
import com.velvovik.internal.content.AdRequest
import com.velvovik.internal.main.AdUnitFactory
import com.velvovik.internal.main.RemoteData
import com.velvovik.internal.mediation.MediationSource
import com.velvovik.internal.services.AppServices
import com.velvovik.mediation.DebugUnit
import com.velvovik.mediation.debug
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationRtbAdapter
import com.velvovik.sdk.AdFormat

internal abstract class BiddingFlowBase(
    val format: AdFormat,
    val casId: String,
    val remoteData: RemoteData
) : DebugUnit {

    /**
     * Holds one slot per request, and a slot is set to null once its request is consumed, so
     * buildBidUnits skips it afterwards.
     */
    val requests = ArrayList<AdRequest?>(remoteData.units.size / 2)

    /**
     * createSourceUnit fills this when the server bid flow is on, and the end of buildBidUnits
     * reads it.
     */
    val rtbUnits = ArrayList<BidRequestUnit>()

    override val logTag: String
        get() = format.label

    fun buildBidUnits(): ArrayList<BidUnit> {
        val result = ArrayList<BidUnit>()
        var i = 0
        val count = requests.size
        while (i < count) {
            val request = requests[i]
            // From here on, i points past the current request, so i - 1 is its slot.
            i++
            if (request == null) continue
            val mediationInfo = request.mediationInfo ?: continue
            val adapter = request.adapter ?: continue

            val mediationKey = mediationInfo.getParameter("mediation")?.toString()
            if (!mediationKey.isNullOrEmpty()) {
                // Keys are matched case-insensitively. An unknown key, or one naming the request's
                // own source, leaves the request to the normal path below.
                val migrateTarget = when (mediationKey.lowercase()) {
                    "is" -> MediationSource.IS
                    "gad", "admob" -> MediationSource.ADMOB
                    "max" -> MediationSource.MAX
                    else -> null
                }
                if (migrateTarget != null && migrateTarget != mediationInfo.source) {
                    if (AppServices.isDebugEnabled()) {
                        adapter.debug("(D) ${format.label} > Migrate to '$mediationKey' mediation", Log.VERBOSE)
                    }
                    // Failures to migrate or connect are only logged. The request is dropped from
                    // this flow either way.
                    try {
                        adapter.migrateToMediation(migrateTarget.id)
                    } catch (e: Throwable) {
                        adapter.debug("${format.label} > Migrate failed " + Log.getStackTraceString(e), Log.ERROR)
                    }
                    try {
                        migrateTarget.getOwnAdapter(true).connectToOwnMediation(mediationInfo)
                    } catch (e: Throwable) {
                        adapter.debug("${format.label} > Connect failed " + Log.getStackTraceString(e), Log.ERROR)
                    }
                    adapter.config.update(format, false)
                    requests[i - 1] = null
                    continue
                }
            }

            // A throw for one request is logged, and the remaining requests are still built.
            try {
                val bidUnit = createBidUnit(
                    mediationInfo.source, request, adapter, i - 1
                )
                if (bidUnit != null) {
                    result.add(bidUnit)
                }
            } catch (e: Throwable) {
                adapter.debug(format.label + ' ' + Log.getStackTraceString(e), Log.ERROR)
            }
        }

        // Requests left for the server bid flow are sent together as one unit
        val token = remoteData.bidToken
        // createSourceUnit adds to rtbUnits only when the token is non-empty, so all queued
        // requests go into this one unit.
        if (rtbUnits.isNotEmpty() && token != null) {
            val nativeAd = AdUnitFactory.createNativeAd(casId, format)
            nativeAd.placement = AdUnitFactory.placement
            nativeAd.label = format.label
            result.add(
                NativeBidUnit(
                    rtbUnits.toTypedArray(), nativeAd, token
                )
            )
        }
        return result
    }

    fun createSourceUnit(source: MediationSource, request: AdRequest)
            : SourceBidUnit? {
        val token = remoteData.bidToken
        // With a non-empty bid token and server_bid_flow at its default of 1, the request is
        // queued for the combined server unit. Null is returned, so no separate unit is made.
        if (!token.isNullOrEmpty() && source.config.getIntParameter("server_bid_flow", 1) == 1) {
            rtbUnits.add(BidRequestUnit(request))
            return null
        }
        val config = source.getOwnAdapter(true).config
        // Ids 11 and 57 share one unit type. Any other id logs an error and yields null.
        return when (source.id) {
            4 -> SourceUnitA(request, config)
            7 -> SourceUnitB(request, config)
            9 -> SourceUnitC(request, config)
            11, 57 -> SourceUnitD(request, config)
            19 -> SourceUnitE(request, config)
            30 -> SourceUnitF(request, config)
            38 -> SourceUnitG(request, config)
            49 -> SourceUnitH(request, config)
            52 -> SourceUnitI(request, config)
            62 -> SourceUnitJ(request, config)
            70 -> SourceUnitK(request, config)
            73 -> SourceUnitL(request, config)
            else -> {
                config.debug("Not implemented Rtb Unit", Log.ERROR)
                null
            }
        }
    }

    fun createBidUnit(
        source: MediationSource,
        request: AdRequest,
        adapter: MediationAdapterBase,
        index: Int
    ): BidUnit? {
        // The sbid check comes first. If it passes, client bidding is switched off for this
        // adapter, so the RTB branch below is skipped for it on later calls.
        if (applyRequestParams(source, request, "sbid")) {
            if (adapter is MediationRtbAdapter) {
                adapter.isClientBidFlowDisabled = true
            }
            adapter.config.update(format, false)
            requests[index] = null
            return createSourceUnit(source, request)
        }
        // Source 28 is checked with "unit" and all others with "rtb", both in the RTB branch and
        // in the fallback below.
        val adlType = if (source.id == 28) "unit" else "rtb"

        val config = adapter.config

        // client_bid_flow defaults to 0 when the config platform is 4 and to 1 otherwise, so that
        // platform bids on the device only if the flag is set.
        if (adapter is MediationRtbAdapter
            && !adapter.isClientBidFlowDisabled
            && config.getIntParameter(
                "client_bid_flow", if (config.platform == 4) 0 else 1
            ) == 1 && request.canUse(config, adlType)
        ) {
            adapter.config.update(format, false)
            requests[index] = null
            return RtbBidUnit(RequestParamsHolder(request))
        }

        // Sources 30 and 38 get a source unit only through the sbid path above.
        if (source.id == 30 || source.id == 38) return null
        if (applyRequestParams(source, request, adlType)) {
            if (adapter is MediationRtbAdapter) {
                adapter.isClientBidFlowDisabled = true
            }
            adapter.config.update(format, false)
            requests[index] = null
            return createSourceUnit(source, request)
        }
        // Unlike the consumed paths, this leaves requests[index] in place.
        return null
    }

    fun applyRequestParams(
        source: MediationSource,
        request: AdRequest,
        adlType: String
    ): Boolean {
        // canUse is checked here against the source's config, while the RTB branch checks the
        // adapter's config. On failure nothing is prepared or written to the request.
        if (!request.canUse(source.config, adlType)) return false

        val config = source.getOwnAdapter(true).config
        config.prepare(remoteData, request.mediationInfo)
        when (source.id) {
            4, 11, 19, 30, 38, 47, 49, 52, 57, 62 -> { }
            7 -> {
                request.setParameter("publisherid", config.getParameter("publisherid")?.toString())
                request.setParameter("signature", config.getParameter("signature")?.toString() ?: "")
            }
            9 -> {
                request.setParameter("accountid", config.getParameter("accountid")?.toString())
                request.setParameter("cas_mediation_ver", "16.0.0")
            }
            28 -> {
                // Prefers the format's native placement key, then the format's plain placement
                // key.
                val postfix = format.field
                val placementID = request.getStrParameter(
                    "${postfix}_native_placement"
                ) ?: request.getStrParameter("${postfix}_placement")
                request.setParameter("placementid", placementID)
            }
            70 ->  {
                val postfix = format.field
                // Falls back from the format-specific key to the generic request key and then to
                // the config, and stays 0 if none is set.
                var profileId = request.getIntParameter("${postfix}_profileid", 0)
                if (profileId == 0) {
                    profileId = request.getIntParameter("profileid", 0)
                }
                if (profileId == 0) {
                    profileId = config.getIntParameter("profileid", 0)
                }
                request.setParameter("profileid", profileId)
            }
            else -> {
                // For sources not listed above, mediationInfo is refreshed and its format is
                // copied onto the request.
                request.mediationInfo?.let {
                    it.refresh()
                    request.format = it.format
                }
            }
        }
        return true
    }
}
