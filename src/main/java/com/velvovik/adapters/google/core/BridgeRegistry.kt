/*
 * Keeps a table of pending mediation loaders so a Google ad request can find its loader again
 * inside the CASBridge adapter. registerRequest creates a loader under a fresh id and attaches a
 * parcel for it to the request's CASBridge network extras. When the Google SDK calls the adapter,
 * findLoader reads that parcel back. After a response, applyResponse takes the loader out of the
 * table and fills the ad base with source, unit id, price and precision. The calls must run in
 * that order, because applyResponse depends on the handle still holding a loader.
 */
package com.velvovik.adapters.google.core

import android.os.Bundle
import android.util.Log
import com.velvovik.adapters.google.wrapper.GoogleMediationBridge
import com.velvovik.mediation.api.MediationAdFactory
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationMutableAdUnitRequest
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.mediation.MediationAdConfiguration
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONStringer

internal object BridgeRegistry {

    /**
     * incrementAndGet makes the first id 1 and gives concurrent registrations distinct ids.
     */
    private val requestIdCounter = AtomicInteger()
    /**
     * Entries are added by registerRequest and removed by applyResponse once a response is
     * applied.
     */
    private val pendingLoaders = ConcurrentHashMap<Int, MediationLoader>()

    private val internalError = AdError(
        AdRequest.ERROR_CODE_INTERNAL_ERROR, "Internal", "com.velvovik"
    )

    /**
     * Holds 1000 until setTimeout replaces it.
     */
    private var timeout = 1000

    fun getInternalError(): AdError {
        return internalError
    }

    /**
     * The suffixes are stripped in this order: "com.example.FooMediationAdapter" becomes
     * "FooMediationAdapter", then "FooMediation", then "Foo". Stripping "Mediation" first would
     * leave "FooMediation".
     */
    fun getAdapterName(className: String): String {
        return className.substringAfterLast('.')
            .removeSuffix("Adapter")
            .removeSuffix("Mediation")
    }

    fun resolveSourceCode(className: String): Int {
        val adapterName = getAdapterName(className)
        // The name "Fyber" maps directly to 32; every other name is looked up by
        // MediationAdFactory.
        return if (adapterName == "Fyber") 32
        else MediationAdFactory.getSourceCode(adapterName)
    }

    /**
     * Returns 2 when the response names no adapter class and 0 for this module's own CASBridge.
     * Otherwise it returns the resolved code, logging when that is 0. Any exception also yields 0.
     */
    private fun getSourceCode(response: ResponseInfo): Int {
        return try {
            val className = response.mediationAdapterClassName
                ?: return 2
            if (className == CASBridge::class.java.name) {
                return 0
            }
            val source = resolveSourceCode(className)
            if (source == 0) {
                Log.e("", "Loaded ad with no match name: $className")
            }
            source
        } catch (e: Throwable) {
            0
        }
    }

    fun registerRequest(
        request: MediationAdUnitRequest,
        builder: AdRequest.Builder
    ): MediationLoader {
        // forBannerAd is called only for ad view formats; other formats carry no size.
        val adSize = if (request.getFormat().isAdView)
            request.forBannerAd().getAdSize() else null

        val requestId = requestIdCounter.incrementAndGet()
        val loader = MediationLoader(requestId, request.getFormat(), adSize, request.getFloor())
        pendingLoaders[requestId] = loader
        val bundle = Bundle()
        // The parcel carries both the id and the loader object, under the same key that findLoader
        // reads.
        bundle.putParcelable("", LoaderParcel(requestId, loader))
        // The extras are keyed by the CASBridge class, so the Google SDK hands them to that
        // adapter's configuration.
        builder.addNetworkExtrasBundle(CASBridge::class.java, bundle)
        return loader
    }

    /**
     * Prefers the loader carried in the parcel and falls back to the table entry for its id. It
     * returns null when no parcel is present.
     */
    fun findLoader(config: MediationAdConfiguration): MediationLoader? {
        val extras = config.getMediationExtras()
        val data = extras.getParcelable<LoaderParcel>("")
            ?: return null
        return data.getLoader()
            ?: pendingLoaders[data.getId()]
    }

    private fun removeLoader(id: Int): MediationLoader? {
        return pendingLoaders.remove(id)
    }

    /**
     * Yields the text "null" when the source has no known key or the credential is missing. Source
     * 10 also tries "pubid" after "placement_id".
     */
    private fun getPlacementId(response: ResponseInfo, source: Int): String {
        val container = response.loadedAdapterResponseInfo?.credentials

        // Credential key that holds the placement id for each mediated source code
        return(when (source) {
            4 -> container?.getString("placementid")
            7 -> container?.getString("adLocation")
            8 -> container?.getString("zoneId")
            9 -> container?.getString("placementID")
            10 -> container?.getString("placement_id") ?: container?.getString("pubid")
            13 -> container?.getString("zone_id")
            18 -> container?.getString("instanceId")
            28 -> container?.getString("ad_unit_id")
            30 -> container?.getString("placementid")
            32 -> container?.getString("spotId")
            else -> null
        }) ?: "null"
    }

    private fun logResponse(response: ResponseInfo, request: MediationAdUnitRequest) {}

    fun applyResponse(
        base: MediationAdBase,
        loader: LoaderHandle,
        response: ResponseInfo,
        request: MediationAdUnitRequest
    ): GoogleMediationBridge? {
        // A handle without a loader only gets creative id, unit id and precision: 2 without a bid
        // response, otherwise 1.
        val mediationLoader = loader.getLoader()
        if (mediationLoader == null) {
            base.setCreativeId(response.responseId)
            base.setUnitId(request.getUnitId())

            val precision = if (request.getBidResponse() == null) {
                2
            } else 1
            base.setRevenuePrecision(precision)

            return null
        }

        logResponse(response, request)
        // Clearing the handle first makes any later call for the same handle take the branch
        // above.
        loader.setLoader(null)
        base.setSource(getSourceCode(response))
        removeLoader(mediationLoader.getId())

        val bridge = mediationLoader.createBridge(base.getSource())
        if (bridge != null) {
            base.setInformation(bridge.getAd())

            if (MediationAdFactory.isDevLogsEnabled()) {
                // The label credential is read as the floor price and compared with a 0.005
                // tolerance. For example, a CPM of 1.994 against a label of 2.0 gives 1.994 <
                // 1.995, so the message is logged.
                response.loadedAdapterResponseInfo?.credentials?.getString("label")
                    ?.toDoubleOrNull()?.let { price ->
                        if (base.getCostPerMille() < price - 0.005) {
                            Log.e(
                                "", "(D) Invalid Mediation logic. Ad loaded price " +
                                        "${base.getCostPerMille()} bellow the floor $price"
                            )
                        }
                    }
            }
            return bridge
        }

        // With no bridge for this source, the loader's price is used, with precision 3.
        base.setCostPerMille(mediationLoader.getPrice())

        base.setRevenuePrecision(3)

        // Source 2 keeps the request's unit id and the response id. Other sources take the
        // placement id from their credentials.
        val isInstant = base.getSource() == 2
        if (isInstant) {
            base.setUnitId(request.getUnitId())
            base.setCreativeId(response.responseId)
        } else base.setUnitId(getPlacementId(response, base.getSource()))

        // Existing extras are kept. New extras use the unit label for source 2 and "Lost"
        // otherwise.
        if (base.getExtras() == null) {
            base.setExtras(
                MediationAdFactory.buildExtras(
                    base.getSource(),
                    if (isInstant) request.getUnitLabel() else "Lost", ""
                )
            )
        }

        return null
    }

    /**
     * Writes each top-level key and value into one JSON object, so an empty bundle gives "{}".
     */
    fun bundleToJson(bundle: Bundle): String {
        val buffer = JSONStringer()
        buffer.`object`()
        for (key in bundle.keySet()) {
            val value = bundle[key]
            buffer.key(key)
            buffer.value(value)
        }
        buffer.endObject()
        return buffer.toString()
    }

    fun applyNativeOptions(
        request: MediationMutableAdUnitRequest,
        config: MediationNativeAdConfiguration
    ) {
        val options = config.getNativeAdOptions()
        request.setAdChoicesPlacement(options.getAdChoicesPlacement())

        // The mute flag is copied only when the configuration has video options.
        options.getVideoOptions()?.apply {
            request.setVideoMuted(getStartMuted())
        }
    }

    fun setTimeout(timeout: Int) {
        this.timeout = timeout
    }

    fun getTimeout(): Int {
        return timeout
    }
}
