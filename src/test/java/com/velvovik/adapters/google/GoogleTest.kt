/*
 * Robolectric tests of the AdMob adapter and of CASBridge, a Google mediation adapter that can
 * serve an ad the library itself loaded. They cover native loads, the bridge taking a cached ad
 * from the banner controller's core loader, how BridgeRegistry turns a Google response into
 * source, unit and price, event forwarding when a screen ad is shown, and class-name source codes.
 * State lives in library singletons, so restore resets it after each test.
 */
package com.velvovik.adapters.google

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Parcel
import com.cleversolutions.ads.AdSize
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.mediation.*
import com.google.android.gms.ads.nativead.NativeAd
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.velvovik.adapters.google.core.*
import com.velvovik.adapters.google.wrapper.GoogleMediationBridge
import com.velvovik.adapters.ironsource.core.IronSourceAdHelper
import com.velvovik.drain
import com.velvovik.internal.content.AdRequest
import com.velvovik.internal.main.AdUnitFactory
import com.velvovik.internal.mediation.MediationUnitInfo
import com.velvovik.internal.mediation.MediationSource
import com.velvovik.internal.mediation.core.*
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationScreenAd
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.AdFormat.*
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy
import com.cleversolutions.ads.AdError as CasError
import com.velvovik.mediation.api.MediationAdLoadCallback as LibCallback

@RunWith(RobolectricTestRunner::class)
class GoogleTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()
    /**
     * The library's banner controller, found by the format's ordinal. Tests place a loaded core
     * loader here for bridges to use.
     */
    private val banners get() = AdUnitFactory.getAdapter(ctx).controllers[BANNER.value]!!

    /**
     * Builds an ad request from the same JSON unit info the library reads: network name, unit id
     * and price.
     */
    private fun req(f: AdFormat, net: String, unit: String, price: Double = 0.0) =
        AdRequest(ctx, MediationUnitInfo(f, JSONObject().put("net", net).put("unit", unit).put("price", price)))

    private class Lib : LibCallback {
        var ad: MediationAd? = null
        var err: CasError? = null
        override fun onAdLoadBegin(request: MediationAdUnitRequest, adLoader: MediationAdLoader?) {}
        override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) { this.ad = ad }
        override fun onAdLoadFailure(request: MediationAdUnitRequest, error: CasError) { err = error }
    }

    /**
     * Logs each Google show callback as a short word so that tests can compare event order as a
     * list; failures carry the Google error code.
     */
    private open class ICb : MediationInterstitialAdCallback, MediationBannerAdCallback {
        val log = mutableListOf<String>()
        override fun reportAdClicked() { log += "click" }
        override fun reportAdImpression() { log += "imp" }
        override fun onAdOpened() { log += "open" }
        override fun onAdClosed() { log += "close" }
        override fun onAdFailedToShow(error: AdError) { log += "fail${error.code}" }
    }

    /**
     * Adds the rewarded video and reward callbacks, so the same show can be checked with and
     * without them.
     */
    private class RCb : ICb(), MediationRewardedAdCallback {
        override fun onVideoStart() { log += "start" }
        override fun onVideoComplete() { log += "complete" }
        override fun onUserEarnedReward() { log += "reward" }
    }

    /**
     * Google's load callback. It keeps the ad or the error and hands back c, the event callback
     * the ad will report to.
     */
    private class GCb<A, C>(val c: C) : MediationAdLoadCallback<A, C> {
        var ad: A? = null
        var err: AdError? = null
        override fun onSuccess(ad: A): C { this.ad = ad; return c }
        override fun onFailure(error: AdError) { err = error }
    }

    /** A Google banner request of the library, whose CASBridge the host asks to load. */
    private inner class GReq : LoaderHandle {
        var l: MediationLoader? = null
        val r = req(BANNER, "AdMob", "g")
        val c = GCb<MediationBannerAd, MediationBannerAdCallback>(ICb())
        init {
            // The extras are written to a Parcel and read back, so the bridge gets a new Bundle
            // holding only what survives parceling.
            val p = Parcel.obtain()
            AdRequestFactory.create(r, this).getNetworkExtrasBundle(CASBridge::class.java).writeToParcel(p, 0)
            p.setDataPosition(0)
            // Each construction makes a new bridge load at once, so several GReq objects compete
            // for the same cached ads.
            CASBridge().loadBannerAd(MediationBannerAdConfiguration(ctx, p.readBundle(javaClass.classLoader)), c)
        }
        override fun getLoader() = l
        override fun setLoader(loader: MediationLoader?) { l = loader }
    }

    /**
     * When an activity is available, this ad fires shown, impression, click, reward and dismissed,
     * in that order.
     */
    private class Screen : MediationAdBase(), MediationScreenAd {
        override fun showScreen(l: MediationAdListener) {
            if (l.requireUIContext(this) == null) return
            l.onAdShowed(this); l.onAdImpression(this); l.onAdClicked(this)
            l.onUserEarnedReward(this); l.onAdDismissed(this)
        }
    }

    /**
     * Shows through a GoogleMediationBridge, by default on a fresh activity, and drains both
     * loopers so that posted events arrive before the log is read.
     */
    private fun show(f: AdFormat, c: ICb, on: Context = Robolectric.buildActivity(Activity::class.java).get(),
                     ad: MediationAd = Screen()): List<String> {
        GoogleMediationBridge(f, ad).apply { setCallback(c); showAd(on) }
        drain()
        return c.log
    }

    /**
     * Resets shared static state: the Google load error, the banner core loader, and the
     * IronSource units i2 and i3.
     */
    @After
    fun restore() {
        AdLoader.loadError = null
        banners.coreLoader = null
        listOf("i2", "i3").forEach(IronSourceAdHelper::releaseUnit)
    }

    @Test
    fun nativeLoadWrapsBindsPaysAndFails() {
        // The adapter is shared, so its mute state is flipped only for this load and then
        // restored.
        val adapter = MediationSource.ADMOB.getAdapter(true)
        val muted = adapter.isMuted
        adapter.onMuteAdSoundsChanged(!muted)
        val r = req(NATIVE, "AdMob", "g1", 1.5)
        val cb = Lib()
        r.setCallback(cb)
        r.setAdChoicesPlacement(2)
        r.setAdSize(AdSize(2, 300, 250, false, false))
        r.startRequest()
        drain()
        adapter.onMuteAdSoundsChanged(muted)
        val ad = cb.ad as NativeAdWrapper
        val o = ad.nativeAd.nativeAdOptions
        // The Google native options must carry the request's AdChoices placement, multiple images,
        // and the flipped mute state.
        assertEquals(listOf(2, true, !muted), listOf(o.adChoicesPlacement, o.shouldRequestMultipleImages(), o.videoOptions.startMuted))
        // Source 2 (what ADMOB maps to in the IronSource mapping test), the unit, the response id
        // as the creative, precision 3, the network name in extras, and the request price as the
        // starting cost per mille.
        assertEquals(listOf(2, "g1", ad.nativeAd.responseInfo.responseId, 3, "AdMob", 1.5),
            listOf(ad.source, ad.unitId, ad.creativeId, ad.revenuePrecision, ad.extras["network"], ad.costPerMille))
        // A paid event of 2500 micros becomes 2500 / 1,000,000 × 1000 = 2.5 per mille, and the
        // event's precision 3 becomes the library's precision 1.
        ad.nativeAd.onPaidEventListener.onPaidEvent(AdValue(3, "USD", 2500))
        assertEquals(2.5, ad.costPerMille, 0.0)
        assertEquals(1, ad.revenuePrecision)

        // With a load error set, the next request fails, and Google code 3 arrives as the NO_FILL
        // instance itself.
        AdLoader.loadError = LoadAdError(3, "none", "g")
        val f = req(NATIVE, "AdMob", "g1")
        f.setCallback(cb)
        f.startRequest()
        drain()
        assertSame(CasError.NO_FILL, cb.err)
    }

    @Test
    fun bridgeServesBestLibraryAdAndAppliesResponses() {
        var ready = false
        CASBridge().initialize(ctx, object : InitializationCompleteCallback {
            override fun onInitializationSucceeded() { ready = true }
            override fun onInitializationFailed(error: String) {}
        }, mutableListOf())
        // Initialization must call back synchronously, because ready is checked without draining.
        assertTrue(ready)
        // Two IronSource banner jobs priced 2.0 and 3.0; after the load, job 1 holds the
        // higher-priced ad.
        val jobs = arrayListOf(CoreRequestJob(req(BANNER, "IronSource", "i2", 2.0)), CoreRequestJob(req(BANNER, "IronSource", "i3", 3.0)))
        val core = MultiCoreLoader(jobs, MultiCoreConfig(JSONObject()))
        core.loadAd(AdRequest(ctx, BANNER, null))
        drain()
        val best = jobs[1].ad
        banners.coreLoader = core
        // Three bridge loads against the cached ads. The first gets the best ad and the third
        // fails with code 0.
        val (g1, g2, g3) = List(3) { GReq() }
        assertEquals(0, g3.c.err!!.code)
        val b = g1.c.ad as GoogleMediationBridge
        assertSame(best, b.getAd())
        val view = b.view as LevelPlayBannerAdView
        // A click on the bridge's IronSource view must reach g1's Google callback.
        view.bannerListener.onAdClicked(LevelPlayAdInfo("a", "ironSource", "i3", "c", 0.0, "BID"))
        drain()
        assertEquals(listOf("click"), (g1.c.c as ICb).log)

        val won = object : MediationAdBase() {}
        // A response that names CASBridge returns the bridge and copies source 18 and price 3.0
        // from the served ad.
        assertSame(b, BridgeRegistry.applyResponse(won, g1, ResponseInfo("r", CASBridge::class.java.name, null), g1.r))
        assertEquals(listOf(18, 3.0), listOf(won.source, won.costPerMille))
        val lost = object : MediationAdBase() {}
        val creds = Bundle().apply { putString("placement_id", "P") }
        // A response from another adapter class returns no bridge. The losing ad takes that
        // class's source 10, its placement_id as unit, price 2.0, precision 3 and label Lost.
        assertNull(BridgeRegistry.applyResponse(lost, g2,
            ResponseInfo("r", "com.google.ads.mediation.facebook.FacebookMediationAdapter", creds), g2.r))
        assertEquals(listOf(10, "P", 2.0, 3, "Lost"),
            listOf(lost.source, lost.unitId, lost.costPerMille, lost.revenuePrecision, lost.extras["label"]))

        val none = GCb<MediationInterstitialAd, MediationInterstitialAdCallback>(ICb())
        // Without library extras in the configuration, the bridge fails with code 10 and "Invalid
        // load state".
        CASBridge().loadInterstitialAd(MediationInterstitialAdConfiguration(ctx, Bundle()), none)
        assertEquals(listOf(10, "Invalid load state"), listOf(none.err!!.code, none.err!!.message))
    }

    /**
     * Loads one banner job priced 3.0, drains, and installs its loader on the banner controller.
     */
    private fun readyBanner(net: String, unit: String) = MultiCoreLoader(arrayListOf(CoreRequestJob(req(BANNER, net, unit, 3.0))),
        MultiCoreConfig(JSONObject())).also { it.loadAd(AdRequest(ctx, BANNER, null)); drain(); banners.coreLoader = it }

    @Test
    fun wonBridgeTellsTheRequestListenerOfAShowFailure() {
        readyBanner("IronSource", "i2")
        var failed: Any? = null
        val r = req(BANNER, "AdMob", "g")
        // The listener only records the error passed to onAdFailedToShow.
        r.setListener(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(MediationAdListener::class.java)) { _, f, a ->
            if (f.name == "onAdFailedToShow") failed = a[1]; null
        } as MediationAdListener)
        val loader = MediationSource.ADMOB.getAdapter(true).loadAd(r) as NativeAdLoader
        val c = GCb<MediationBannerAd, MediationBannerAdCallback>(ICb())
        // The bridge reads the extras of the Google request last made for r, which ties this
        // bridge load to r.
        CASBridge().loadBannerAd(MediationBannerAdConfiguration(ctx, AdLoader.getLastRequest().getNetworkExtrasBundle(CASBridge::class.java)), c)
        // The Google ad's response names CASBridge, so the bridge won for r.
        loader.onNativeAdLoaded(NativeAd("g", null, ResponseInfo("r", CASBridge::class.java.name, null)))
        (c.ad!!.view as LevelPlayBannerAdView).bannerListener
            .onAdDisplayFailed(LevelPlayAdInfo("a", "ironSource", "i2", "c", 0.0, "BID"), LevelPlayAdError(509, "x"))
        // The IronSource display failure with code 509 must reach r's own listener as NO_FILL.
        assertSame(CasError.NO_FILL, failed)
    }

    @Test
    fun bannerBridgeOffersOnlyAnAdThatMakesAView() {
        val core = readyBanner("AdMob", "g")
        // The bridge fails with code 0 and the cached AdMob ad stays in the loader, so it was not
        // taken.
        assertEquals(0, GReq().c.err!!.code)
        assertTrue(core.currentLoader!!.isAdCached())
    }

    @Test
    fun showForwardsEventsByFormatAndCallback() {
        // A rewarded format with a rewarded callback adds video start before open, and video
        // complete before reward.
        assertEquals(listOf("start", "open", "imp", "click", "complete", "reward", "close"), show(REWARDED, RCb()))
        val plain = listOf("open", "imp", "click", "close")
        // An interstitial format, or a callback without the rewarded interface, gets no video or
        // reward events.
        assertEquals(plain, show(INTERSTITIAL, RCb()))
        assertEquals(plain, show(REWARDED, ICb()))
        // On the application context instead of an activity, the only event is fail13.
        assertEquals(listOf("fail13"), show(REWARDED, RCb(), ctx))
        // An ad that is not a screen ad fails with code 1.
        assertEquals(listOf("fail1"), show(INTERSTITIAL, ICb(), ad = object : MediationAdBase() {}))
        assertEquals(listOf<String>(), show(BANNER, ICb(), ad = object : MediationAdBase() {}))
    }

    @Test
    fun sourceCodesFromClassNamesAndVersions() {
        // Adapter class names map to source codes, and an unknown class gives 0.
        assertEquals(listOf(8, 10, 32, 0), listOf("x.unity.UnityAdapter", "x.FacebookMediationAdapter",
            "x.FyberMediationAdapter", "x.NoneAdapter").map(BridgeRegistry::resolveSourceCode))
        assertEquals("4.9.0 25.4.0", "${CASBridge().sdkVersionInfo} ${CASBridge().versionInfo}")
    }
}
