/*
 * Listens to a Google native load for one library request. The first of bindAd or onAdFailedToLoad
 * answers the request and drops it, so the request gets a single result. After bindAd, paid events
 * update the bound ad's price and precision, and Google's click and impression calls go to the
 * ad's listener. Through LoaderHandle it also keeps the bridge loader that AdRequestFactory
 * registered, for BridgeRegistry to use when the response comes.
 */
package com.velvovik.adapters.google

import com.cleversolutions.ads.AdError
import com.velvovik.adapters.google.core.BridgeRegistry
import com.velvovik.adapters.google.core.LoaderHandle
import com.velvovik.adapters.google.core.MediationLoader
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.ResponseInfo
import java.lang.ref.WeakReference

/**
 * Hears a Google native load: the request is answered once, then the loaded ad gets the paid
 * events, impressions and clicks.
 */
internal abstract class BaseNativeLoader(request: MediationNativeAdRequest) : AdListener(),
    OnPaidEventListener, LoaderHandle, MediationAdLoader {

    /**
     * Cleared by whichever answer comes first, so every later answer returns at once.
     */
    private var request: MediationNativeAdRequest? = request
    private var mediationLoader: MediationLoader? = null
    /**
     * Set only by bindAd; paid events, clicks and impressions that come before it are dropped.
     */
    private var ad: NativeAdWrapper? = null

    /** The request until its result has been given. */
    fun getUnitRequest(): MediationAdUnitRequest? = request

    override fun getLoader(): MediationLoader? = mediationLoader

    override fun setLoader(loader: MediationLoader?) {
        mediationLoader = loader
    }

    /** Gives the ad the request's price and the response's source, unit and creative. */
    fun bindAd(ad: NativeAdWrapper, response: ResponseInfo?) {
        val request = request ?: return
        this.request = null
        this.ad = ad
        // The floor serves as the price until a paid event reports the real value.
        ad.setCostPerMille(request.getFloor())
        // A bridge that answered the request hears for its listener what Google doesn't pass on.
        if (response != null) BridgeRegistry.applyResponse(ad, this, response, request)
            ?.setListener(request.getListener()?.let { WeakReference(it) })
    }

    override fun onPaidEvent(value: AdValue) {
        ad?.apply {
            // valueMicros is the impression's value in millionths of a currency unit, so a
            // thousand impressions are worth valueMicros / 1000. For example, 2500 micros give a
            // price of 2.5.
            setCostPerMille(value.valueMicros / 1000.0)
            // Google's precision 3 becomes 1, 1 becomes 2, 2 becomes 3, and any other value
            // becomes 0.
            setRevenuePrecision(
                when (value.precisionType) {
                    3 -> 1
                    1 -> 2
                    2 -> 3
                    else -> 0
                }
            )
        }
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        // A failure after the ad was bound, or after an earlier failure, is ignored.
        val request = request ?: return
        this.request = null
        request.onFailure(
            when (error.code) {
                AdRequest.ERROR_CODE_NO_FILL -> AdError.NO_FILL
                // Google code 2 maps to NO_CONNECTION. Any other code becomes code 0 with Google's
                // message, which getMessage then returns as is.
                2 -> AdError.NO_CONNECTION
                else -> AdError(0, error.message)
            }
        )
    }

    override fun onAdClicked() {
        ad?.let { it.getListener()?.onAdClicked(it) }
    }

    override fun onAdImpression() {
        ad?.let { it.getListener()?.onAdImpression(it) }
    }
}
