/*
 * Creates a LevelPlay banner view during construction, takes its size, floor and placement from
 * the mediation request, and starts loading. The first load result settles the pending request
 * once. After that the request field is null, and later load callbacks only update the auction id.
 * Clicks, display failures and impressions go to the mediation listener, and createView returns
 * the same view each time.
 */
package com.velvovik.adapters.ironsource

import android.view.View
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.adapters.ironsource.core.IronSourceAdHelper
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener

internal class IronSourceBannerAd(
    request: MediationBannerAdRequest
) : MediationAdBase(), MediationBannerAd, MediationAdLoader,
    LevelPlayBannerAdViewListener, LevelPlayImpressionDataListener {

    private lateinit var bannerView: LevelPlayBannerAdView
    private var request: MediationBannerAdRequest? = null
    private var ad: MediationAd? = null
    private var auctionId: String = ""

    init {
        this.request = request
        IronSourceAdHelper.prepareRequest(request)

        // Fixed size for the requested banner kind
        val adSize = request.getAdSize()
        val internalSize = when (adSize.getKind()) {
            2 -> LevelPlayAdSize.MEDIUM_RECTANGLE
            1 -> LevelPlayAdSize.LARGE
            else -> LevelPlayAdSize.BANNER
        }

        // Adaptive and inline banners, except medium rectangles, use a custom size
        // with the requested dimensions.
        val finalAdSize = if ((adSize.isAdaptive() || adSize.isInline()) && adSize.getKind() != 2) {
            LevelPlayAdSize(adSize.getWidth(), adSize.getHeight(), "CUSTOM", true, internalSize)
        } else {
            internalSize
        }

        val configBuilder = LevelPlayBannerAdView.Config.Builder().apply {
            setAdSize(finalAdSize)

            val floor = request.getFloor()
            // A floor of zero or less leaves the bid floor unset.
            if (floor > 0) {
                setBidFloor(floor)
            }
            request.getPlacement()?.let { placement ->
                setPlacementName(placement)
            }
        }

        val newBannerView = LevelPlayBannerAdView(request.context, request.getUnitId(), configBuilder.build())
        // Listeners and the lateinit field are in place before loadAd, so callbacks raised by the
        // load find them set.
        newBannerView.setBannerListener(this)
        newBannerView.setImpressionDataListener(this)
        bannerView = newBannerView
        newBannerView.loadAd()
        // Auto refresh is paused right after the load call is issued.
        newBannerView.pauseAutoRefresh()
    }

    override fun createView(request: MediationBannerAdRequest, listener: MediationAdListener): View {
        // Ignores both arguments and returns the single view created in init.
        return bannerView
    }

    override fun destroy() {
        super.destroy()
        ad = null
        bannerView.destroy()
    }

    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        getListener()?.onAdClicked(this)
    }
    override fun onAdDisplayFailed(adInfo: LevelPlayAdInfo, error: LevelPlayAdError) {
        getListener()?.onAdFailedToShow(this, error.toAdError())
    }
    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {}

    override fun onAdLoadFailed(error: LevelPlayAdError) {
        // Only the first result while a request is pending gets reported; the unit is released
        // through the helper before onFailure.
        val request = request ?: return
        this.request = null
        IronSourceAdHelper.releaseUnit(request.getUnitId())
        request.onFailure(error.toAdError())
    }

    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        // The auction id is stored on every load, even after the request has been answered.
        auctionId = adInfo.getAuctionId()
        val request = request ?: return
        this.request = null
        ad = IronSourceAdHelper.createAd(this, request, adInfo)
        request.onSuccess(this)
    }

    override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
        // While ad is null, before a load or after destroy, applyImpression takes fields from the
        // impression data itself.
        applyImpression(impressionData, ad)
    }
}
