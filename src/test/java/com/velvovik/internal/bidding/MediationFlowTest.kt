/*
 * Runs the banner bidding flow end to end under Robolectric. Each test builds a FormatBiddingFlow,
 * or its BiddingController, from JSON unit entries, loads through an AdContentLoader, drains the
 * loopers, and checks the chosen ad, the unit statuses and the CAS.AI log lines. The controller's
 * private bidding and waterfall lists are read by reflection, so a test can inspect units or swap
 * the source of a single unit. Tests change shared static state: the MediationSource list,
 * IronSource units, the client bid flag, consent and Fake's counters. restore() puts all of this
 * back after every test so results do not depend on test order.
 */
package com.velvovik.internal.bidding

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.cleversolutions.ads.AdSize
import com.velvovik.adapters.ironsource.core.IronSourceAdHelper
import com.velvovik.drain
import com.velvovik.internal.content.AdContentLoader
import com.velvovik.internal.content.AdRequest
import com.velvovik.internal.main.RemoteData
import com.velvovik.internal.mediation.*
import com.velvovik.internal.services.AppServices
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationRtbAdapter
import com.velvovik.sdk.AdFormat.BANNER
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.lang.ref.WeakReference
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MediationFlowTest {
    /**
     * A plain priced ad; Fake answers with it for any nonzero cpm, including the negative one
     * backFillRetry uses.
     */
    class Ad(cpm: Double) : MediationAdBase() { init { costPerMille = cpm; source = 9 } }
    /**
     * Marked as MediationAdBid, which bidAdRejected expects the waterfall to refuse.
     */
    class BidAd : MediationAdBase(), MediationAdBid
    /** Answers on the main looper with an ad of CPM `cpm`, a bid ad when `cpm` is 0. */
    class Fake : MediationAdapterBase() {
        /**
         * The answer is posted rather than given inline, so it arrives only when the test drains
         * the main looper; returning null hands the flow no loader object.
         */
        override fun loadAd(request: MediationAdUnitRequest): MediationAdLoader? {
            // Counts calls so backFillRetry can tell whether a retry actually reached the source.
            loads++
            Handler(Looper.getMainLooper()).post { request.onSuccess(if (cpm == 0.0) BidAd() else Ad(cpm)) }
            return null
        }
        /**
         * Shared statically because the flow creates Fake from its class name and never sees the
         * test's instance; restore() zeroes loads, and cpm is set again by every fake() call.
         */
        companion object { var loads = 0; var cpm = 0.0 }
    }

    private val ctx = RuntimeEnvironment.getApplication()
    private val srcs = MediationSource.sources.filterNotNull()
    /**
     * Extras are kept as text and parsed again in restore(), so no JSONObject that a test may have
     * mutated is put back.
     */
    private val saved = srcs.map { it.config.extras?.toString() to it.adapter }
    private val isAd = MediationSource.IS.getOwnAdapter(true) as MediationRtbAdapter

    @Before fun setUp() = ShadowLog.setLoggable("CAS.AI", Log.VERBOSE)

    @After fun restore() {
        // zip pairs by position, and this holds because srcs and saved were built from the same
        // filtered list in the same order.
        srcs.zip(saved).forEach { (s, e) -> s.config.extras = e.first?.let(::JSONObject); s.adapter = e.second }
        "rtb1 w1 w r r1 r2".split(" ").forEach(IronSourceAdHelper::releaseUnit)
        isAd.isClientBidFlowDisabled = false
        AppServices.handleConsent(0, null, 0)
        Fake.loads = 0
    }

    private fun info(json: String) = MediationUnitInfo(BANNER, JSONObject(json))
    /**
     * A non-null token is what turns sbid entries into a NativeBidUnit, as the first test and
     * sbidRtbClientOrder both show.
     */
    private fun flow(token: String?, vararg u: String) = FormatBiddingFlow(ctx, BANNER, "cas", RemoteData(u.map(::info), token))
    private fun ctl(vararg u: String, token: String? = null) = flow(token, *u).createController(0)
    /**
     * adl picks the bid kind (rtb or sbid, absent for a waterfall unit); putOpt leaves out null
     * fields entirely.
     */
    private fun unit(net: String, unit: String, price: Double, adl: String? = null, med: String? = null) =
        JSONObject().put("net", net).put("unit", unit).put("price", price).putOpt("adl", adl).putOpt("mediation", med).toString()
    private fun fake(c: BiddingController, cpm: Double) {
        Fake.cpm = cpm
        // Only the first waterfall unit is redirected to Fake; later units keep their own source.
        falls(c)[0].mediationInfo.source = MediationSource(-1, "Fake", null, null, 9).apply { className = Fake::class.java.name }
    }
    /**
     * autoLoad is off unless a loader is passed in, so no automatic retry runs; after drain() the
     * result is already on the loader that is returned.
     */
    private fun load(c: BiddingController, l: AdContentLoader = AdContentLoader(c).apply { autoLoad = false }, floor: Double = 0.0, kind: Int = 0) =
        l.apply { loadAd(AdRequest(ctx, BANNER, null).apply { this.floor = floor; adSize = AdSize(kind, 320, 50, false, false) }); drain() }
    /**
     * Reads a declared field of BiddingController by name, so renaming that field breaks these
     * tests at run time with NoSuchFieldException, not at compile time.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> BiddingController.get(name: String) = javaClass.getDeclaredField(name).let { it.isAccessible = true; it.get(this) as T }
    private fun bids(c: BiddingController) = c.get<BiddingFlow>("bidding").units
    private fun falls(c: BiddingController) = c.get<MediationWaterfall>("waterfall").units
    private fun logged(part: String) = ShadowLog.getLogs().count { part in it.msg }

    /**
     * The rtb bid at 4.0 wins, and both waterfall prices, 2.0 and 1.0, are below it, so the
     * waterfall is expected to log a skip with 4.0 as its floor.
     */
    @Test fun bidUnitsWinAndWaterfallStopsAtTheirFloor() {
        val c = ctl(unit("IronSource", "rtb1", 4.0, "rtb"), unit("Vungle", "v1", 3.0, "sbid"),
            unit("IronSource", "w1", 2.0), unit("AdMob", "w2", 1.0), token = "tok")
        assertEquals(listOf("RtbBidUnit", "NativeBidUnit"), bids(c).map { it::class.simpleName })
        assertEquals("tok", (bids(c)[1] as NativeBidUnit).token)
        assertEquals(listOf("w1", "w2"), falls(c).map { it.request.unitId })
        val ad = load(c).ad!!
        assertEquals(listOf("rtb1", "18", "4.0"), listOf(ad.unitId, ad.source.toString(), ad.costPerMille.toString()))
        assertEquals(1, logged("Skipped with floor 4.0"))
    }

    /**
     * Without adl, v1 at 3.0 is a waterfall unit; it is tried first and ends with error code 10,
     * and then w1 at 2.0 loads.
     */
    @Test fun waterfallLoadsInOrderPastAFailure() {
        val c = ctl(unit("Vungle", "v1", 3.0), unit("IronSource", "w1", 2.0), unit("IronSource", "w2", 1.0))
        assertEquals(0, bids(c).size)
        assertEquals("w1", load(c).ad!!.unitId)
        assertEquals(10, falls(c)[0].error.code)
        assertEquals(1, logged("Waterfall > *+_"))
    }

    /**
     * A throw from onAdLoaded after super has run must not undo the load: the ad stays,
     * retryAttempt drops from 2 to 0, loading ends, and the throw is only logged.
     */
    @Test fun loadedAdResetsRetriesAndOnAdLoadedErrorIsLogged() {
        val c = ctl(unit("IronSource", "w1", 2.0))
        val l = object : AdContentLoader(c) { override fun onAdLoaded(ad: MediationAd) { super.onAdLoaded(ad); error("boom") } }
        l.retryAttempt = 2
        load(c, l)
        assertEquals("w1", l.ad!!.unitId)
        assertEquals(0, l.retryAttempt)
        assertFalse(l.loading)
        assertEquals(1, logged("On Ad Loaded java.lang.IllegalStateException: boom"))
    }

    /**
     * The MAX entry fails to migrate and is dropped, which leaves requests[0] null; the IS entry
     * and the unknown value x both still become bid units.
     */
    @Test fun migration() {
        val f = flow(null, unit("IronSource", "a", 1.0, "rtb", "MAX"), unit("IronSource", "b", 1.0, "rtb", "IS"),
            unit("IronSource", "c", 1.0, "rtb", "x"))
        assertEquals(listOf("b", "c"), f.buildBidUnits().map { it.request.unitId })
        assertNull(f.requests[0])
        assertEquals(1, logged("Banner > Migrate failed java.lang.UnsupportedOperationException"))
        assertEquals(1, logged("Banner > Connect failed java.lang.UnsupportedOperationException"))
    }

    /**
     * Without a token, s and v become SourceUnitC, r becomes an RtbBidUnit and g lands only in
     * requests; i and j appear in neither list.
     */
    @Test fun sbidRtbClientOrder() {
        val u = arrayOf(unit("Vungle", "s", 1.0, "sbid"), unit("IronSource", "r", 1.0, "rtb"), unit("Bigo", "g", 1.0, "rtb"),
            unit("Vungle", "v", 1.0, "rtb"), unit("IronSource", "i", 1.0, "sbid"), unit("IronSource", "j", 1.0, "rtb"))
        val f = flow(null, *u)
        assertEquals(listOf("SourceUnitC s", "RtbBidUnit r", "SourceUnitC v"),
            f.buildBidUnits().map { "${it::class.simpleName} ${it.request.unitId}" })
        assertEquals(listOf("g"), f.requests.filterNotNull().map { it.unitId })
        isAd.isClientBidFlowDisabled = false
        // With a token, only r stays an RtbBidUnit, and every other entry except g joins one
        // NativeBidUnit in entry order.
        val t = flow("tok", *u).buildBidUnits()
        assertEquals(listOf("RtbBidUnit r", "NativeBidUnit s v i j"),
            t.map { "${it::class.simpleName} ${(it as? NativeBidUnit)?.units?.joinToString(" ") { it.request.unitId } ?: it.request.unitId}" })
    }

    /**
     * Marking n as NATIVE and asking for AdSize kind 3 makes n skip with a log, so no ad comes
     * back, and the statuses end as 1 and 12.
     */
    @Test fun thinBannerBidsNativeOnly() {
        val c = ctl(unit("IronSource", "r", 4.0, "rtb"), unit("Vungle", "n", 3.0, "sbid"))
        bids(c)[1].mediationInfo.format = com.velvovik.sdk.AdFormat.NATIVE
        assertNull(load(c, kind = 3).ad)
        assertEquals(listOf(1, 12), bids(c).map { it.status })
        assertEquals(1, logged("Skip as not intended for Thin banner size"))
    }

    /**
     * A failed sbid bid must leave no floor behind, so w at 2.0 still loads even though the bid
     * was priced at 3.0.
     */
    @Test fun failedBidSetsNoFloor() {
        val c = ctl(unit("Vungle", "s", 3.0, "sbid"), unit("IronSource", "w", 2.0))
        assertEquals("w", load(c).ad?.unitId)
    }

    /**
     * r1 at 4.0 wins, and r2 keeps its ad after a loss notice that names 4.0. The next load reuses
     * that same cached object, but a floor of 3.5, above r2's 3.0, expires it, and r1 serves
     * again.
     */
    @Test fun cachedBidsAndLossNotices() {
        val c = ctl(unit("IronSource", "r1", 4.0, "rtb"), unit("IronSource", "r2", 3.0, "rtb"))
        val l = load(c)
        val r2 = bids(c)[1]
        val cached = r2.ad!!
        assertEquals(1, logged("Loss notice 102: price \$4.0 of source 18"))
        load(c, l)
        assertSame(cached, r2.ad)
        load(c, l, floor = 3.5)
        assertTrue(cached.isExpired)
        assertEquals("r1", l.ad!!.unitId)
    }

    @Test fun prioritySkipsAndCachedWaterfallAd() {
        val c = ctl(unit("IronSource", "r", 2.0, "rtb"), unit("IronSource", "w", 2.0))
        val l = load(c)
        assertEquals("r", l.ad!!.unitId)
        val w = falls(c)[0].ad
        // The waterfall unit cached its ad while r won at the same price; with priority 1 the bid
        // request is skipped, that cached ad serves, and r gets a loss notice at 2.0.
        c.priority = 1
        assertSame(w, load(c, l).ad)
        assertEquals(1, logged("Skip low priority request"))
        assertEquals(1, logged("Loss notice 103: price \$2.0 of source 18"))
        // With minLevel 1 the next load ends with retryAttempt at 1.
        c.minLevel = 1
        load(c, l)
        assertEquals(1, l.retryAttempt)
    }

    /**
     * A cpm of 0 makes Fake answer with a BidAd; the waterfall rejects it with error 10, and w
     * loads instead.
     */
    @Test fun bidAdRejected() {
        val c = ctl(unit("Vungle", "x", 3.0), unit("IronSource", "w", 2.0))
        fake(c, 0.0)
        assertEquals("w", load(c).ad!!.unitId)
        assertEquals(10, falls(c)[0].error.code)
        assertEquals(1, logged("Bid Ad not supported in the processing"))
    }

    /**
     * A negative CPM is still served, and retryAttempt stays at 1 instead of resetting to 0. The
     * retry waits for handleConsent: after 20 seconds with only handleCallback, loads is still 1;
     * handleConsent lets the second load through, and turning autoLoad off stops a third.
     */
    @Test fun backFillRetry() {
        val c = ctl(unit("Vungle", "x", 1.0))
        fake(c, -1.0)
        val l = load(c, AdContentLoader(c).apply { retryAttempt = 1 })
        assertEquals(-1.0, l.ad!!.costPerMille, 0.0)
        assertEquals(1, l.retryAttempt)
        drain(Duration.ofSeconds(19))
        AppServices.handleCallback(null)
        drain(Duration.ofSeconds(1))
        assertEquals(1, Fake.loads)
        AppServices.handleConsent(0, null, 0)
        drain()
        assertEquals(2, Fake.loads)
        l.autoLoad = false
        drain(Duration.ofSeconds(20))
        assertEquals(2, Fake.loads)
    }

    /**
     * Built in its own function so that no local variable in the test keeps the loader reachable;
     * only the WeakReference points to it.
     */
    private fun lostLoader() = ctl(unit("Vungle", "x", 1.0)).let { WeakReference(load(it, AdContentLoader(it))) }

    /**
     * Once the loader has been collected, its scheduled retry must not run, so no retry line may
     * be logged in 20 seconds.
     */
    @Test fun retrySkippedWhenLoaderGone() {
        val ref = lostLoader()
        System.gc()
        assertNull(ref.get())
        drain(Duration.ofSeconds(20))
        assertEquals(0, logged("Automatic request retry"))
    }
}
