/*
 * Drives the library end to end on Robolectric. It configures two networks, puts three banner
 * units behind a multi-core loader on the banner controller, and loads a format request whose
 * result the callback prints. It then plays the Google SDK's role: it hands the extras of the last
 * Google request to CASBridge and shows the returned LevelPlay view in an activity. Last, it fires
 * LevelPlay impression and click events at that view. Each stage ends with runLoopers, because
 * results arrive as work posted to the library's handler and to the main looper.
 */
package com.velvovik.example

import android.app.Activity
import android.content.Context
import android.os.Looper
import com.cleversolutions.ads.AdError
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.gms.ads.mediation.MediationAdLoadCallback as GoogleLoadCallback
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.velvovik.adapters.google.core.CASBridge
import com.velvovik.internal.content.AdRequest
import com.velvovik.internal.main.AdUnitFactory
import com.velvovik.internal.mediation.MediationUnitInfo
import com.velvovik.internal.mediation.MediationSourceUtils
import com.velvovik.internal.mediation.core.CoreRequestJob
import com.velvovik.internal.mediation.core.MultiCoreConfig
import com.velvovik.internal.mediation.core.MultiCoreLoader
import com.velvovik.mediation.api.MediationAdLoadCallback
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.CASHandler
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The library's example: a caller's part, on Robolectric (Android's host here). It loads a banner
 * through the library's multi-core mediation of a LevelPlay and a Google unit, then plays the
 * Google SDK once for CASBridge.
 */
@RunWith(RobolectricTestRunner::class)
class Example {

    @Test
    fun run() {
        // The Robolectric application is the context of every request below.
        val context: Context = RuntimeEnvironment.getApplication()
        // Configures the two networks that the units below name, before any unit is built or
        // loaded.
        MediationSourceUtils.applyConfig(
            JSONArray("""[{"code":18,"net":"IronSource","AppKey":"demo-key"},{"code":2,"net":"AdMob","AppId":"demo-app"}]""")
        )

        // Builds one network unit's request in the banner format. AdRequest copies the info's data
        // as its parameters, so getUnitId later reads the "unit" value given here.
        fun unit(net: String, id: String, price: Double) = CoreRequestJob(
            AdRequest(context, MediationUnitInfo(AdFormat.BANNER, JSONObject().put("net", net).put("unit", id).put("price", price)))
        )
        // Three units priced 2.0, 0.5 and 1.0, under an empty multi-core config.
        val mediation = MultiCoreLoader(
            arrayListOf(unit("IronSource", "is-banner", 2.0), unit("AdMob", "admob-banner", 0.5), unit("IronSource", "is-backup", 1.0)),
            MultiCoreConfig(JSONObject())
        )
        // The double bang throws if the factory holds no banner controller.
        val controller = AdUnitFactory.getAdapter(context).controllers[AdFormat.BANNER.value]!!
        // Set before loadAd, so the controller loads through these three units.
        controller.coreLoader = mediation

        // A format request with no mediation info, so it has no adapter of its own and a mediation
        // has to answer it.
        val request = AdRequest(context, AdFormat.BANNER, null)
        // Set before loading; setCallback also clears the answered flag, so the request waits for
        // a fresh result.
        request.setCallback(object : MediationAdLoadCallback {
            override fun onAdLoadBegin(request: MediationAdUnitRequest, adLoader: MediationAdLoader?) {}
            override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) =
                println("Loaded banner: source ${ad.sourceName}, unit ${ad.unitId}, price ${ad.costPerMille}")
            override fun onAdLoadFailure(request: MediationAdUnitRequest, error: AdError) =
                println("Banner failed: $error")
        })
        controller.loadAd(request)
        // Success or failure is only printed once the posted work has run.
        runLoopers()

        // The Google SDK's part: its mediation hands CASBridge the extras of the library's Google request.
        val extras = AdLoader.getLastRequest().getNetworkExtrasBundle(CASBridge::class.java)
        // The activity is built and set up so that the banner view can be set as its content.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Stays null if the bridge fails, and then the listener calls at the end do nothing.
        var view: LevelPlayBannerAdView? = null
        CASBridge().loadBannerAd(MediationBannerAdConfiguration(context, extras),
            object : GoogleLoadCallback<MediationBannerAd, MediationBannerAdCallback> {
                override fun onSuccess(ad: MediationBannerAd): MediationBannerAdCallback {
                    // The cast throws if the bridge's view is not a LevelPlay banner view.
                    view = ad.view as LevelPlayBannerAdView
                    println("CASBridge loaded a banner: the view of LevelPlay unit ${view?.adUnitId}, shown")
                    activity.setContentView(ad.view)
                    // The bridge keeps the callback that onSuccess returns and reports the ad's
                    // events to it.
                    return GoogleCallback()
                }
                override fun onFailure(error: com.google.android.gms.ads.AdError) = println("CASBridge failed: $error")
            })
        runLoopers()

        // LevelPlay reports the shown banner's impression and a click.
        view?.impressionDataListener?.onImpressionSuccess(LevelPlayImpressionData("ironSource", "is-backup", "c1", 0.001, "BID"))
        view?.bannerListener?.onAdClicked(LevelPlayAdInfo("a1", "ironSource", "is-backup", "c1", 0.001, "BID"))
        runLoopers()
    }

    /**
     * Prints each report that the bridge passes to Google.
     */
    private class GoogleCallback : MediationBannerAdCallback {
        override fun reportAdClicked() = println("Google callback: ad clicked")
        override fun reportAdImpression() = println("Google callback: ad impression")
        override fun onAdOpened() = println("Google callback: ad opened")
        override fun onAdClosed() = println("Google callback: ad closed")
    }

    /**
     * Ten rounds, each idling the library's handler looper and then the main looper, because work
     * run on one can post more work onto the other. Onward work still posted after the tenth round
     * stays pending.
     */
    private fun runLoopers() {
        repeat(10) {
            shadowOf(CASHandler.handler.looper).idle()
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
