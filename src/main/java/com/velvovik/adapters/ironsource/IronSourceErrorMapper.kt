/*
 * Turns LevelPlay and IronSource data into mediation values: network names become source codes,
 * SDK error codes become AdError values, and ad info or impression data fills an ad's unit,
 * source, creative and revenue fields. Both filling paths copy from the given ad through
 * setInformation when its network is supported. Otherwise they read the LevelPlay data directly.
 */
package com.velvovik.adapters.ironsource

import android.util.Log
import com.velvovik.mediation.api.MediationAdFactory
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.adapters.ironsource.core.IronSourceAdHelper
import com.cleversolutions.ads.AdError
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayInitError
import com.unity3d.mediation.impression.LevelPlayImpressionData
import java.util.Locale

fun MediationAd.mapSourceCode(source: String?): Int {
    if (source == null) return 18
    // Lowercasing with Locale.ENGLISH keeps matching independent of the device locale. A null
    // name, and any name the factory maps to 0, give 18, the same as ironsource; only the second
    // case logs a warning.
    return when (source.lowercase(Locale.ENGLISH)) {
        "admob" -> 2
        "ironsource", "ironsourceads" -> 18
        "unityads" -> 8
        "vungle" -> 9
        "facebook" -> 10
        "yandex", "yandexads" -> 19
        "superawesome" -> 16
        "fyber" -> 32
        "hyprmx" -> 47
        "bigo" -> 38
        else -> MediationAdFactory.getSourceCode(source).let { code ->
            if (code == 0) {
                Log.w("CAS.AI", "IronSource failed to map source id for: $source")
                18
            } else {
                code
            }
        }
    }
}

// Maps IronSource / LevelPlay error codes to CAS error codes
private fun mapErrorCode(code: Int, message: String): AdError {
    // Unlisted codes keep the message and append the code; for example, 999 with "x" gives
    // AdError(0, "x; IS Code: 999").
    return when (code) {
        2, 501, 502, 505, 506, 527, 615, 616, 624, 626, 715,
        1018, 1019, 1020, 1021, 1029, 1031, 1063
        -> AdError(10, message)

        526 -> AdError.REACHED_CAP

        520 -> AdError.NO_CONNECTION

        // Code 508 is split on its message: text containing "response does not contain" maps to
        // 10, any other text to 7.
        508 -> if (message.contains("response does not contain")) {
            AdError(10, message)
        } else {
            AdError(7, message)
        }

        509, 606, 621, 1024, 1035, 1058, 1158 -> AdError.NO_FILL

        510 -> AdError(3, message)

        600, 601, 602, 603, 607, 612, 1010 -> AdError(7, message)

        // Code 604 replaces the message with fixed text, and codes 1022 and 1036 drop it.
        604 -> AdError(0, "Frequency capped")

        608, 609, 1032, 1033, 1052, 1055 -> AdError(8, message)

        1022, 1036 -> AdError(12)

        1023, 1051, 1054, 1057, 1064, 1065, 1066, 1067, 1068, 1069 -> AdError(1, message)

        else -> AdError(0, "$message; IS Code: $code")
    }
}

/**
 * All three error types share the one table in mapErrorCode.
 */
fun IronSourceError.toAdError() = mapErrorCode(errorCode, errorMessage)

fun LevelPlayAdError.toAdError() = mapErrorCode(errorCode, errorMessage)

fun LevelPlayInitError.toAdError() = mapErrorCode(errorCode, errorMessage)

fun MediationAdBase.applyAdInfo(adInfo: LevelPlayAdInfo, ad: MediationAd?) {
    val network = adInfo.getAdNetwork()
    if (ad != null && IronSourceAdHelper.isSupportedNetwork(network)) {
        setInformation(ad)
    } else {
        applyAdInfo(adInfo, network, null)
    }
}

fun MediationAdBase.applyAdInfo(info: LevelPlayAdInfo, networkName: String?, networkDisplayName: String?) {
    setUnitId(info.getInstanceId())
    setSource(mapSourceCode(networkName))
    setCreativeId(info.getCreativeId())
    // Revenue per impression times 1000 gives CPM; for example, 0.0025 becomes 2.5.
    setCostPerMille(info.getRevenue() * 1000.0)
    setRevenuePrecision(mapBidType(info.getPrecision()))
    // The check reads source after setSource, so the display name is kept only when the network
    // mapped to 18. Other sources, and every call from the two-argument overload, get the label
    // "Lost".
    val label = if (source == 18) {
        networkDisplayName
    } else null
    setExtras(MediationAdFactory.buildExtras(source, label ?: "Lost", "is"))
}

// Revenue precision code for the LevelPlay precision name
fun mapBidType(type: String?) = when (type) {
    "BID" -> 1
    "CPM" -> 3
    "RATE" -> 2
    else -> 0
}

fun MediationAdBase.applyImpression(data: LevelPlayImpressionData, ad: MediationAd?) {
    val network = data.getAdNetwork()
    if (ad != null && IronSourceAdHelper.isSupportedNetwork(network)) {
        setInformation(ad)
    } else {
        setSource(mapSourceCode(network))
        // Each field is set only when present, so earlier values survive; precision changes only
        // together with revenue.
        data.getCreativeId()?.let { setCreativeId(it) }
        data.getInstanceId()?.let { setUnitId(it) }
        data.getRevenue()?.let {
            setCostPerMille(it.toDouble() * 1000.0)
            setRevenuePrecision(mapBidType(data.getPrecision()))
        }
    }
    // The listener hears of the impression on both branches.
    getListener()?.onAdImpression(this)
}
