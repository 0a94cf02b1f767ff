/*
 * Robolectric tests of the IronSource adapter through the LevelPlay banner view. They cover
 * loading, event forwarding, size choice, floor and placement, error-code mapping, and how ad or
 * impression info sets an ad's source, unit, creative, price, precision and label. Unit u1 is
 * released after every test.
 */
package com.velvovik.adapters.ironsource

import com.cleversolutions.ads.*
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.mediation.*
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.velvovik.adapters.ironsource.core.IronSourceAdHelper
import com.velvovik.drain
import com.velvovik.internal.content.AdRequest
import com.velvovik.internal.mediation.MediationUnitInfo
import com.velvovik.mediation.api.*
import com.velvovik.mediation.core.*
import com.velvovik.sdk.AdFormat
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowLog
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class IronSourceTest {
    private val ev = ArrayList<String>()
    private lateinit var ld: MediationAdBase
    private lateinit var rq: AdRequest
    /**
     * Logs each listener call by name, adding the code when the second argument is an AdError.
     */
    private val lis = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(MediationAdListener::class.java)) { _, m, a ->
        ev += m.name + ((a?.getOrNull(1) as? AdError)?.let { ":${it.code}" } ?: ""); null
    } as MediationAdListener

    @After fun reset() {
        LevelPlayBannerAdView.loadError = null
        IronSourceAdHelper.releaseUnit("u1")
    }

    /**
     * Loads unit u1 with the given AdSize kind and flags, price, placement and label L. The loader
     * from onAdLoadBegin becomes ld, and "ok" is logged only if the loaded ad is that same object.
     */
    private fun load(kind: Int = 0, ad: Boolean = false, inl: Boolean = false, price: Double = 2.5, pl: String? = null) {
        rq = AdRequest(RuntimeEnvironment.getApplication(), MediationUnitInfo(AdFormat.BANNER,
            JSONObject("""{"net":"IronSource","unit":"u1","price":$price}""")))
        rq.setAdSize(AdSize(kind, 360, 60, ad, inl)); rq.placement = pl; rq.label = "L"
        rq.setCallback(object : MediationAdLoadCallback {
            override fun onAdLoadBegin(r: MediationAdUnitRequest, l: MediationAdLoader?) { ld = l as MediationAdBase }
            override fun onAdLoadSuccess(r: MediationAdUnitRequest, a: MediationAd) { ev += if (a === ld) "ok" else "other" }
            override fun onAdLoadFailure(r: MediationAdUnitRequest, e: AdError) { ev += "fail:${e.code}" }
        })
        rq.startRequest(); drain()
    }

    private fun view() = (ld as MediationBannerAd).createView(rq, lis) as LevelPlayBannerAdView
    private fun info(net: String = "ironSource", p: String? = "BID") = LevelPlayAdInfo("x", net, "i", "c", 0.25, p)
    private fun base() = object : MediationAdBase() {}
    /**
     * The fields most assertions compare: source, unit, creative, price, precision and label.
     */
    private fun MediationAd.all() = listOf(source, unitId, creativeId, costPerMille, revenuePrecision, extras["label"])

    @Test fun loadsBannerAndPassesEvents() {
        load()
        assertEquals(listOf("ok"), ev)
        assertEquals(listOf(18, "u1", 2.5, 1, "L"), listOf(ld.source, ld.unitId, ld.costPerMille, ld.revenuePrecision, ld.extras["label"]))
        val v = view()
        ld.listener = lis; ev.clear()
        v.bannerListener.onAdClicked(info())
        v.bannerListener.onAdDisplayFailed(info(), LevelPlayAdError(509, "m"))
        v.impressionDataListener.onImpressionSuccess(LevelPlayImpressionData("ironSource", "u2", null, 9.0, "CPM"))
        // Display error 509 reaches the listener as code 3, and the impression data becomes
        // onAdImpression.
        assertEquals(listOf("onAdClicked", "onAdFailedToShow:3", "onAdImpression"), ev)
    }

    @Test fun failureReleasesUnitAndOnlyFirstResultCounts() {
        load()
        val s = view().bannerListener
        // After a success, a later failure or load on the same view changes nothing, and the unit
        // stays prepared.
        s.onAdLoadFailed(LevelPlayAdError(509, "m")); s.onAdLoaded(info())
        assertTrue(IronSourceAdHelper.isPrepared("u1"))
        // This load fails with 520, which maps to code 2. The later success and failure are
        // ignored, and the unit is released.
        LevelPlayBannerAdView.loadError = LevelPlayAdError(520, "m")
        load()
        val f = view().bannerListener
        f.onAdLoaded(info()); f.onAdLoadFailed(LevelPlayAdError(509, "m"))
        assertEquals(listOf("ok", "fail:2"), ev)
        assertFalse(IronSourceAdHelper.isPrepared("u1"))
    }

    @Test fun sizeByKind() {
        fun size(kind: Int, ad: Boolean, inl: Boolean) =
            load(kind, ad, inl).let { view().config.adSize.run { "$description $width $height ${fallbackSize?.description}" } }
        // Kind 2 with both flags gives a medium rectangle, and kinds 1 and 3 give LARGE and
        // BANNER. The 360 × 60 custom size falls back to LARGE or BANNER.
        assertEquals(listOf("MEDIUM_RECTANGLE 300 250 null", "LARGE 320 90 null", "BANNER 320 50 null", "CUSTOM 360 60 LARGE", "CUSTOM 360 60 BANNER"),
            listOf(size(2, true, true), size(1, false, false), size(3, false, false), size(1, true, false), size(0, false, true)))
    }

    @Test fun noFloorAtZeroOrLessAndPlacement() {
        // With a price of −1, the floor is 0 and the precision is 2 instead of 1.
        load(price = -1.0, pl = "p")
        val c = view().config
        assertEquals(listOf(0.0, "p", 2), listOf(c.bidFloor, c.placementName, ld.revenuePrecision))
    }

    @Test fun impressionRawDataWhenAdGoneOrNetworkUnknown() {
        load()
        ld.listener = lis
        val il = view().impressionDataListener
        // Impression data with an unknown network and no revenue still reports an impression; only
        // the creative changes.
        il.onImpressionSuccess(LevelPlayImpressionData("Nope", null, "c2", null, "CPM"))
        assertEquals(listOf("ok", "onAdImpression"), ev)
        assertEquals(listOf("u1", "c2", 1), listOf(ld.unitId, ld.creativeId, ld.revenuePrecision))
        // After destroy, impression data rewrites the fields: source 2, unit u3, price 0.5 × 1000
        // = 500 and precision 3.
        ld.destroy()
        il.onImpressionSuccess(LevelPlayImpressionData("AdMob", "u3", null, 0.5, "CPM"))
        assertEquals(listOf(2, "u3", "c2", 500.0, 3), ld.all().take(5))
    }

    @Test fun mapsErrorsAndInfo() {
        // Error 509 maps to 3 and 520 to 2. Init error 9999 keeps its message with the IS code
        // appended.
        assertEquals(3, IronSourceError(509, "m").toAdError().code)
        assertEquals(2, LevelPlayAdError(520, "m").toAdError().code)
        assertEquals("x; IS Code: 9999", LevelPlayInitError(9999, "x").toAdError().message)
        val b = base()
        // With no known ad, the info sets source 2, price 0.25 × 1000 = 250, precision 3 and label
        // Lost.
        b.applyAdInfo(info("AdMob", "CPM"), null)
        assertEquals(listOf(2, "i", "c", 250.0, 3, "Lost"), b.all())
        // Impression data overwrites source, unit, price and precision, but keeps the creative and
        // the label.
        b.applyImpression(LevelPlayImpressionData("vungle", "j", null, 0.5, "RATE"), null)
        assertEquals(listOf(9, "j", "c", 500.0, 2, "Lost"), b.all())
        assertEquals(18, b.mapSourceCode(null))
    }

    @Test fun codeTable() {
        // Each code must map to the same library code from all three error types.
        mapOf(10 to "2 501 502 505 506 527 615 616 624 626 715 1018 1019 1020 1021 1029 1031 1063",
            6 to "526", 2 to "520", 3 to "509 606 621 1024 1035 1058 1158 510", 7 to "508 600 601 602 603 607 612 1010",
            0 to "604 9999", 8 to "608 609 1032 1033 1052 1055", 12 to "1022 1036",
            1 to "1023 1051 1054 1057 1064 1065 1066 1067 1068 1069").forEach { (k, cs) ->
            for (c in cs.split(" ").map(String::toInt))
                for (e in listOf(IronSourceError(c, "m").toAdError(), LevelPlayAdError(c, "m").toAdError(), LevelPlayInitError(c, "m").toAdError()))
                    assertEquals("$c", k, e.code)
        }
    }

    @Test fun messageKeptSplitOrReplaced() {
        fun e(c: Int, m: String = "m") = LevelPlayAdError(c, m).toAdError().let { "${it.code} ${it.message}" }
        // 508 gives code 10 only for the no-ads message and otherwise 7. 604 replaces the message,
        // an unlisted 7 gets the IS code appended, and 2 and 510 keep theirs.
        assertEquals(listOf("10 the response does not contain ads", "7 m", "0 Frequency capped", "0 m; IS Code: 7", "10 m", "3 m"),
            listOf(e(508, "the response does not contain ads"), e(508), e(604), e(7), e(2), e(510)))
    }

    @Test fun mapSourceCodeListedFactoryUnknown() {
        ShadowLog.clear()
        // Names match in any case and aliases share codes. An unknown name falls back to 18 and
        // logs one line.
        val names = "ADMOB IRONSOURCE IronSourceAds UnityAds VUNGLE facebook Yandex YANDEXADS superawesome FYBER hyprmx BIGO max LevelPlay Nope"
        assertEquals(listOf(2, 18, 18, 8, 9, 10, 19, 19, 16, 32, 47, 38, 11, 18, 18), names.split(" ").map { base().mapSourceCode(it) })
        assertEquals(listOf("IronSource failed to map source id for: Nope"), ShadowLog.getLogs().map { it.msg }.filter { "map" in it })
    }

    @Test fun knownAdInfoOnlyForSupportedNetworks() {
        // Info for the given supported network fills every field, with D as the label.
        val known = base().apply { applyAdInfo(info(), "ironSource", "D") }
        assertEquals(listOf(18, "i", "c", 250.0, 1, "D"), known.all())
        // AdMob info is labelled Lost even when the names match.
        assertEquals("Lost", base().apply { applyAdInfo(info("AdMob"), "AdMob", "D") }.extras["label"])
        val b = base()
        // Info from another listed network copies every field of the known ad.
        b.applyAdInfo(info("Vungle", "X"), known)
        assertEquals(known.all(), b.all())
        // An unknown network copies the known ad's fields too, except that precision becomes 0 and
        // the label is Lost.
        b.applyAdInfo(info("Nope", "X"), known)
        assertEquals(listOf(18, "i", "c", 250.0, 0, "Lost"), b.all())
        // Impression data without revenue leaves the copied fields equal to the known ad's.
        b.applyImpression(LevelPlayImpressionData("Vungle", "z", null, null, null), known)
        assertEquals(known.all(), b.all())
    }
}
