/*
 * Starts a Google native ad load as soon as the object is constructed, taking AdChoices placement
 * and video muting from the mediation request. Each loaded NativeAd is wrapped in a
 * NativeAdWrapper and handed to the unit request's native side. This object is also the ad
 * listener and paid-event listener, so load results and revenue events come back here.
 */
package com.velvovik.adapters.google

import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

internal class NativeAdLoader(request: MediationNativeAdRequest) : BaseNativeLoader(request),
    NativeAd.OnNativeAdLoadedListener {

    init {
        val nativeOptions = NativeAdOptions.Builder()
        val videoOptions = VideoOptions.Builder()

        nativeOptions.setAdChoicesPlacement(request.getAdChoicesPlacement())
        videoOptions.setStartMuted(request.isStartVideoMuted())
        if (request is MediationBannerAdRequest) {
            // Multiple images are requested only for banner-type requests whose size kind equals
            // 2; other requests keep the builder's default.
            nativeOptions.setRequestMultipleImages(request.getAdSize().kind == 2)
        }

        AdLoader.Builder(request.getContext(), request.getUnitId())
            .withNativeAdOptions(nativeOptions.setVideoOptions(videoOptions.build()).build())
            .forNativeAd(this)
            .withAdListener(this)
            .build().loadAd(AdRequestFactory.create(request, this))
    }

    override fun onNativeAdLoaded(nativeAd: NativeAd) {
        // If the unit request is gone, the loaded ad is dropped and no success callback is made.
        getUnitRequest()?.forNativeAd()?.apply {
            val wrapper = NativeAdWrapper(nativeAd)
            bindAd(wrapper, nativeAd.responseInfo)

            wrapper.setListener(listener)
            nativeAd.onPaidEventListener = this@NativeAdLoader
            onSuccess(wrapper)
        }
    }

}
