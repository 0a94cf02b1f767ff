/*
 * Exercises the core loaders: CoreMediationUnit loading one LevelPlay banner unit, and
 * MultiCoreLoader racing several CoreRequestJobs under a MultiCoreConfig, with AdController
 * passing results on to the waiting request. Failures are forced through the static
 * LevelPlayBannerAdView.loadError. Answers pass between the CAS handler looper and the main
 * looper, so tests idle them in a chosen order. The shared banner controller and the IS and ADMOB
 * adapters are saved when each test instance is built and put back after the test. The init block
 * clears both adapters so each test creates them again.
 */
package com.velvovik.internal.mediation.core

import android.os.Looper
import android.util.Log
import com.cleversolutions.ads.AdError
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.velvovik.adapters.ironsource.core.IronSourceAdHelper
import com.velvovik.drain
import com.velvovik.internal.content.AdRequest
import com.velvovik.internal.main.AdController
import com.velvovik.internal.main.AdUnitFactory
import com.velvovik.internal.main.CoreLoaderHolder
import com.velvovik.internal.mediation.EventHandlerRef
import com.velvovik.internal.mediation.MediationUnitInfo
import com.velvovik.internal.mediation.MediationSourceUtils
import com.velvovik.internal.mediation.MediationSource.Companion.ADMOB
import com.velvovik.internal.mediation.MediationSource.Companion.IS
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.api.MediationAdLoadCallback
import com.velvovik.mediation.api.MediationInternalEventHandler
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.sdk.AdFormat.BANNER
import com.velvovik.sdk.base.CASHandler
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class CoreLoadingTest {
    val ctx = RuntimeEnvironment.getApplication()
    val ctl = AdUnitFactory.getAdapter(ctx).controllers[BANNER.value]!!
    val old = Triple(ctl.coreLoader, ctl.ownerHolder, ctl.request)
    val adapters = IS.adapter to ADMOB.adapter
    /**
     * Holds every MultiCoreLoader that multi() builds, keeping each one reachable for the length
     * of the test.
     */
    val keep = ArrayList<Any>()

    init { IS.adapter = null; ADMOB.adapter = null }

    @After fun restore() {
        LevelPlayBannerAdView.loadError = null
        ctl.coreLoader = old.first; ctl.ownerHolder = old.second; ctl.request = old.third
        IS.adapter = adapters.first; ADMOB.adapter = adapters.second
        "abce".forEach { IronSourceAdHelper.releaseUnit("$it") }
    }

    /**
     * Each O owns one AdRequest and is its callback; with live false the request has no callback,
     * so a load through it answers nobody, which is how
     * cachedAdServesTheFloorItMeetsElseIsDestroyed fills the unit's cache first.
     */
    open inner class O(f: Double = 0.0, live: Boolean = true) : MediationAdLoadCallback {
        var ad: MediationAd? = null
        var err: AdError? = null
        val r = AdRequest(ctx, BANNER, null).also { it.floor = f; if (live) it.setCallback(this) }
        override fun onAdLoadBegin(r: MediationAdUnitRequest, l: com.velvovik.mediation.core.MediationAdLoader?) {}
        override fun onAdLoadSuccess(r: MediationAdUnitRequest, a: MediationAd) { ad = a }
        override fun onAdLoadFailure(r: MediationAdUnitRequest, e: AdError) { err = e }
    }

    fun info(u: String = "a", p: Double = 3.0, net: String = "IronSource") =
        MediationUnitInfo(BANNER, JSONObject().put("net", net).put("unit", u).put("price", p))
    fun unit(net: String = "IronSource") = CoreMediationUnit(AdRequest(ctx, info(net = net)))
    fun job(u: String, p: Double, net: String = "IronSource") = CoreRequestJob(AdRequest(ctx, info(u, p, net)))
    private fun multi(json: String, vararg j: CoreRequestJob) =
        MultiCoreLoader(arrayListOf(*j), MultiCoreConfig(JSONObject(json))).also { keep += it }
    /**
     * Runs only what is already queued on the CAS handler looper.
     */
    fun bg() = shadowOf(CASHandler.handler.looper).idle()
    fun settle() { // all answers in before the passes they post run
        // The latch parks the CAS handler thread while the main looper idles, so passes posted
        // back to it wait until every main-looper answer is in; countDown frees it, and drain()
        // runs the rest.
        bg(); val g = CountDownLatch(1); CASHandler.work { g.await() }
        shadowOf(Looper.getMainLooper()).idle(); g.countDown(); drain()
    }
    /**
     * Makes the next LevelPlay load fail with this code; restore() clears it, and tests that need
     * success again clear it themselves.
     */
    fun fail(code: Int) { LevelPlayBannerAdView.loadError = LevelPlayAdError(code, "x") }

    /**
     * A separately built info leaves o.ad null, so the unit answers only for its own
     * MediationUnitInfo instance; the handler then records status 10 and then 2.
     */
    @Test fun singleCoreUnitLoadsThroughLevelPlay() {
        val i = info(); val u = CoreMediationUnit(AdRequest(ctx, i)); val seen = ArrayList<Int>()
        val h = object : MediationInternalEventHandler {
            override fun onEvent(unit: com.velvovik.mediation.DebugUnit, event: Int) { seen += u.status }
        }
        u.setEventHandler(EventHandlerRef(h))
        val o = O(); val c = AdController(BANNER).apply { loadAd(o.r) }
        u.requestAd(info(), BANNER, c); drain()
        assertNull(o.ad)
        u.requestAd(i, BANNER, c); drain()
        assertEquals("a", o.ad!!.unitId); assertEquals(3.0, o.ad!!.costPerMille, 0.0)
        assertEquals(listOf(10, 2), seen)
    }

    /**
     * The cached 3.0 ad serves a floor of 2.0 at once; a floor of 4.0 has it destroyed, so o4
     * stays empty until a fresh load is drained.
     */
    @Test fun cachedAdServesTheFloorItMeetsElseIsDestroyed() {
        ShadowLog.setLoggable("CAS.AI", Log.DEBUG)
        val u = unit(); u.loadAd(O(live = false).r); drain()
        val o = O(2.0); u.loadAd(o.r)
        assertEquals(3.0, o.ad!!.costPerMille, 0.0)
        u.loadAd(O(live = false).r); drain()
        val o4 = O(4.0); u.loadAd(o4.r)
        assertNull(o4.ad); assertTrue(ShadowLog.getLogs().any { "destroyed" in it.msg })
        drain(); assertNotNull(o4.ad)
    }

    /**
     * The second loadAd fails the first request with Aborted, and only the second request gets the
     * ad.
     */
    @Test fun newLoadAbortsPendingRequest() {
        val u = unit(); val o1 = O(); val o2 = O()
        u.loadAd(o1.r); u.loadAd(o2.r)
        assertEquals("Aborted", o1.err!!.message)
        drain(); assertNotNull(o2.ad); assertNull(o1.ad)
    }

    /**
     * Each row gives net, LevelPlay error and expected resultCode: 520 and 526 leave 512 and pass
     * no error on, the Vungle row gives 4, and 509 gives 0 and fails the callback with code 3. The
     * unit status is 12 in every row.
     */
    @Test fun errorsPostedBackOrFailTheRequest() {
        for ((net, code, post) in listOf(Triple("IronSource", 520, 512), Triple("IronSource", 526, 512),
                Triple("Vungle", 0, 4), Triple("IronSource", 509, 0))) {
            if (code > 0) fail(code)
            val u = unit(net); val o = O(); u.loadAd(o.r); drain()
            assertEquals(12, u.status); assertEquals(post, u.request.resultCode)
            assertEquals(if (post == 0) 3 else null, o.err?.code)
        }
        // A request with no context ends with resultCode 16, which is logged, and the callback is
        // never failed.
        val u = CoreMediationUnit(AdRequest(null, info())); val o = O(); u.loadAd(o.r); drain()
        assertEquals(16, u.request.resultCode); assertNull(o.err)
        assertTrue(ShadowLog.getLogs().any { "Error 16 in Banner IronSource: Start request" in it.msg })
    }

    /**
     * With jobs at 1.0 and 3.0, b answers, its floor ends at 4.5, and a is left as the current
     * loader.
     */
    @Test fun multiCoreAnswersWithBestUnitAndScreenAdResolvesAtShow() {
        val j = arrayOf(job("a", 1.0), job("b", 3.0)); val m = multi("{}", *j); val o = O()
        m.loadAd(o.r); settle()
        assertEquals("b", o.ad!!.unitId); assertEquals(4.5, j[1].request.floor, 1e-9)
        assertSame(j[0], m.currentLoader)
        var shown: Any? = null
        // The proxy implements the whole listener but only records onAdFailedToShow's error
        // argument; every other call returns null.
        val l = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(MediationAdListener::class.java)) { _, f, a ->
            if (f.name == "onAdFailedToShow") shown = a[1]; null
        } as MediationAdListener
        // Showing a MultiCoreAd over a gives AdError.EXPIRED and leaves a without a cached ad.
        MultiCoreAd(j[0]).showScreen(l)
        assertSame(AdError.EXPIRED, shown); assertFalse(j[0].isAdCached())
    }

    /**
     * a, priced 5.0, fails with 509 on the first background pass; b then answers, and a's floor is
     * left at 2.5.
     */
    @Test fun loadUnitsCapFloorDownAndRefreshAfterPenalty() {
        val j = arrayOf(job("a", 5.0), job("b", 1.0)); val o = O()
        fail(509); multi("""{"load_units":1}""", *j).loadAd(o.r); bg()
        LevelPlayBannerAdView.loadError = null; drain()
        assertEquals("b", o.ad!!.unitId); assertEquals(2.5, j[0].request.floor, 1e-9)
        // Moving a's timer back 11 seconds lets a load again, and it is cached at 2.5.
        j[0].requestTimer.expireTime -= 11000; drain(Duration.ofSeconds(11))
        assertTrue(j[0].isAdCached()); assertEquals(2.5, j[0].costPerMille, 1e-9)
    }

    /**
     * With backfill on and a request floor of 2.5, a at 3.0 answers, and of the three jobs only c
     * is left holding a cached ad.
     */
    @Test fun backfillAndFloorSkip() {
        val j = arrayOf(job("a", 3.0), job("b", 2.0), job("c", 1.0)); val o = O(2.5)
        multi("""{"backfill":1}""", *j).loadAd(o.r); settle()
        assertEquals("a", o.ad!!.unitId); assertEquals(listOf(false, false, true), j.map { it.isAdCached() })
    }

    @Test fun equalPricesEarliestWinsTheLoadLatestTheCurrentLoader() {
        val j = arrayOf(job("a", 2.0), job("b", 2.0), job("c", 2.0)); val m = multi("{}", *j); val o = O()
        m.loadAd(o.r); settle()
        assertEquals("a", o.ad!!.unitId); assertSame(j[2], m.currentLoader)
    }

    /**
     * When two Vungle jobs both fail, the controller drops its core loader and the request fails
     * with code 3.
     */
    @Test fun allFailedTellsControllerNoneStartedFailsWithHighestError() {
        val m = multi("{}", job("a", 1.0, "Vungle"), job("b", 1.0, "Vungle")); val o = O()
        ctl.coreLoader = m; ctl.loadAd(o.r); drain()
        assertNull(ctl.coreLoader); assertEquals(3, o.err!!.code)
        // With LevelPlay failing with 1023, one IronSource job fails the request with 3, while a
        // Vungle job plus an IronSource job fails it with 10.
        fail(1023)
        for ((js, code) in listOf(arrayOf(job("c", 1.0)) to 3, arrayOf(job("d", 1.0, "Vungle"), job("e", 1.0)) to 10)) {
            val o2 = O(); multi("{}", *js).loadAd(o2.r); drain(); assertEquals(code, o2.err!!.code)
        }
    }

    /**
     * A result passed through the controller answers the waiting request once, with no error, and
     * clears the core loader.
     */
    @Test fun controllerAnswersItsWaitingRequestOnceAndAfterAThrow() {
        val j = job("a", 1.0); val m = multi("{}", j); val o = O()
        ctl.coreLoader = m; ctl.loadAd(o.r); drain()
        m.requestAd(j.getMediationInfo(), BANNER, ctl)
        assertEquals("a", o.ad!!.unitId); assertNull(o.err); assertNull(ctl.coreLoader)
        val t = multi("{}", job("b", 1.0)); val p = O()
        // Even when the event handler throws, the request is still answered, with AdError.NO_FILL.
        t.setEventHandler(EventHandlerRef(object : MediationInternalEventHandler {
            override fun onEvent(unit: com.velvovik.mediation.DebugUnit, event: Int) = throw IllegalStateException()
        }))
        ctl.coreLoader = t; ctl.loadAd(p.r); bg()
        assertSame(AdError.NO_FILL, p.err)
    }

    /**
     * core_timeout 2 for code 18: moving a's timer back 2 seconds and idling 2 seconds times a
     * out, and b moves to status 10.
     */
    @Test fun coreTimeoutFailsTheLoadingUnitAndTheNextOneLoads() {
        MediationSourceUtils.applyConfig(JSONArray("""[{"code":18,"net":"IronSource","core_timeout":2}]"""))
        val j = arrayOf(job("a", 2.0), job("b", 1.0)); multi("""{"load_units":1}""", *j).loadAd(O().r); bg()
        j[0].requestTimer.expireTime -= 2000; shadowOf(CASHandler.handler.looper).idleFor(Duration.ofSeconds(2))
        assertEquals("Load timed out", j[0].error!!.message); assertEquals(10, j[1].status)
        // restore() does not reset the source config or release jobs, so this test does both
        // itself.
        MediationSourceUtils.applyConfig(null); j.forEach { it.release() }
    }

    /**
     * Reporting a on a two-job loader turns the controller's core loader and owner holder into a
     * CoreMediationUnit on b's request; reporting b afterwards fails the request with 3.
     */
    @Test fun oneUnitLeftBecomesSingleCore() {
        val j = arrayOf(job("a", 1.0), job("b", 2.0)); val m = multi("{}", *j)
        val o = O(); val c = AdController(BANNER).apply { loadAd(o.r) }
        m.requestAd(j[0].getMediationInfo(), BANNER, c)
        val s = c.coreLoader as CoreMediationUnit
        assertSame(j[1].request, s.request); assertSame(s, c.ownerHolder!!.core)
        m.requestAd(j[1].getMediationInfo(), BANNER, c)
        assertEquals(3, o.err!!.code)
        // Once the holder owns n, reporting c leaves d to load, and p is answered with d at status
        // 2.
        val k = arrayOf(job("c", 1.0), job("d", 2.0)); val n = multi("{}", *k); val p = O()
        c.ownerHolder = CoreLoaderHolder(n); n.loadAd(p.r)
        n.requestAd(k[0].getMediationInfo(), BANNER, c); drain()
        assertEquals(2, (c.ownerHolder!!.core as CoreMediationUnit).status); assertEquals("d", p.ad!!.unitId)
    }

    /**
     * A success callback that throws is logged as error 256 together with its message.
     */
    @Test fun throwingSuccessCallbackIsReported() {
        ShadowLog.setLoggable("CAS.AI", Log.VERBOSE)
        val o = object : O() {
            override fun onAdLoadSuccess(r: MediationAdUnitRequest, a: MediationAd) = throw IllegalStateException("boom")
        }
        multi("{}", job("a", 1.0)).loadAd(o.r); drain()
        assertTrue(ShadowLog.getLogs().any { "Error 256 in Banner IronSource" in it.msg && "boom" in it.msg })
    }
}
