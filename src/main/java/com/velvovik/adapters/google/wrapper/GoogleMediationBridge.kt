/*
 * Adapts one mediation ad to Google's banner, interstitial, rewarded and app open mediation
 * interfaces, and also listens to that ad's events. showAd makes the bridge the ad's listener and
 * shows it. Events then return through the listener methods: show failures and expiry go to an
 * optional weakly held listener, and the others reach the Google callback on the main thread
 * through CASHandler.main. Events that arrive before setCallback are dropped, and getView needs an
 * earlier setView.
 */
package com.velvovik.adapters.google.wrapper

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.api.MediationAdFactory
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationScreenAd
import com.velvovik.mediation.debug
import com.velvovik.mediation.isDebugLogEnabled
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.CASHandler
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdCallback
import com.google.android.gms.ads.mediation.MediationAppOpenAd
import com.google.android.gms.ads.mediation.MediationAppOpenAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import java.lang.ref.WeakReference

internal class GoogleMediationBridge(
    override val format: AdFormat,
    private val ad: MediationAd
) : MediationAdListener, MediationBannerAd, MediationInterstitialAd,
    MediationRewardedAd, MediationAppOpenAd {

    /**
     * Throws NullPointerException unless setView has stored a non-null view.
     */
    override fun getView(): View = view!!
    override val placement: String? get() = null
    override val serverSideVerificationData: String? get() = null
    override val contextService: ContextService
        get() = MediationAdFactory.contextService
    override val logTag: String
        get() = format.getLabel() + " > Bridge"

    private var view: View? = null
    private var callback: MediationAdCallback? = null
    /**
     * Held weakly, so once the listener is collected, forwarded expiry and show-failure calls do
     * nothing.
     */
    private var listenerRef: WeakReference<MediationAdListener>? = null

    /**
     * Set by showAd when its context is an Activity, otherwise cleared to null; requireUIContext
     * tries it first.
     */
    private var activity: Activity? = null

    override fun onAdClicked(ad: MediationAd) {
        CASHandler.main {
            reportClick()
        }
    }

    override fun onAdDismissed(ad: MediationAd) {
        CASHandler.main {
            reportAdClosed()
        }
    }

    override fun onAdExpired(ad: MediationAd) {
        listenerRef?.get()?.onAdExpired(ad)
    }

    /**
     * The original error goes to the weak listener for every format, but the converted Google
     * error, with "com.velvovik" as its domain, reaches the callback only for screen formats.
     */
    override fun onAdFailedToShow(ad: MediationAd, error: com.cleversolutions.ads.AdError) {
        val adError = AdError(error.getCode(), error.getMessage(), "com.velvovik")
        listenerRef?.get()?.onAdFailedToShow(ad, error)
        if (format.isScreenAd()) {
            // Copied to a local before posting, so the main-thread task reports to the callback
            // present at failure time even if setCallback replaces it later.
            val callback = callback
            if (callback != null) {
                CASHandler.main {
                    reportShowFailed(callback, adError)
                }
            }
        }
    }

    override fun onAdImpression(ad: MediationAd) {
        CASHandler.main {
            reportImpression()
        }
    }

    override fun onAdShowed(ad: MediationAd) {
        val callback = callback
        if (callback != null) {
            CASHandler.main {
                reportOpened(callback)
            }
        }
    }

    override fun onUserEarnedReward(ad: MediationAd) {
        // A reward is forwarded only for the rewarded format with a rewarded callback. Any other
        // case drops it.
        if (format == AdFormat.REWARDED) {
            callback?.let { callback ->
                if (callback is MediationRewardedAdCallback) {
                    CASHandler.main {
                        rewardUser(callback)
                    }
                }
            }
        }
    }

    override fun requireUIContext(ad: MediationAd): Activity? {
        // Falls back from the Activity given to showAd to the context service's current activity;
        // when both are null it reports a show failure with code 13 and returns null.
        return activity ?: contextService.getActivityOrNull() ?: run {
            onAdFailedToShow(ad, com.cleversolutions.ads.AdError(13))
            null
        }
    }

    override fun showAd(context: Context) {
        // Only screen ads can be shown; any other ad fails at once with NOT_READY and leaves the
        // stored activity unchanged.
        val ad = ad as? MediationScreenAd
        if (ad == null) {
            onAdFailedToShow(this.ad, com.cleversolutions.ads.AdError.NOT_READY)
            return
        }
        activity = context as? Activity
        try {
            // The listener is set before showScreen so events raised during the show already reach
            // this bridge.
            ad.setListener(this)
            ad.showScreen(this)
        } catch (e: Throwable) {
            if (isDebugLogEnabled(Log.ERROR)) {
                debug(ad.getSourceName() + ": Show screen failed " + Log.getStackTraceString(e), Log.ERROR)
            }
            // Any throwable from setListener or showScreen becomes a show failure with code 0 and
            // its message, so it never reaches the caller.
            onAdFailedToShow(this.ad, com.cleversolutions.ads.AdError(0, e.message))
        }
    }

    fun getAd() = ad

    fun setCallback(callback: MediationAdCallback?) {
        this.callback = callback
    }

    fun destroyAd() {
        ad.destroy()
    }

    fun setView(view: View?) {
        this.view = view
    }

    fun setListener(listener: WeakReference<MediationAdListener>?) {
        this.listenerRef = listener
    }

    /**
     * Companion extensions can still read the class's private callback field.
     */
    private companion object {
        private fun GoogleMediationBridge.reportAdClosed() {
            callback?.onAdClosed()
        }

        private fun GoogleMediationBridge.reportImpression() {
            callback?.reportAdImpression()
        }

        private fun GoogleMediationBridge.reportClick() {
            callback?.reportAdClicked()
        }

        private fun GoogleMediationBridge.reportOpened(callback: MediationAdCallback) {
            // Rewarded callbacks get onVideoStart before onAdOpened.
            if (format == AdFormat.REWARDED && callback is MediationRewardedAdCallback) {
                callback.onVideoStart()
            }
            callback.onAdOpened()
        }

        /**
         * Sends onVideoComplete before onUserEarnedReward.
         */
        private fun rewardUser(callback: MediationRewardedAdCallback) {
            callback.onVideoComplete()
            callback.onUserEarnedReward()
        }

        private fun reportShowFailed(callback: MediationAdCallback, error: AdError) {
            // The when has no else, so a callback of any other type, such as a banner callback,
            // gets no failure.
            when (callback) {
                is MediationAppOpenAdCallback -> callback.onAdFailedToShow(error)
                is MediationInterstitialAdCallback -> callback.onAdFailedToShow(error)
                is MediationRewardedAdCallback -> callback.onAdFailedToShow(error)
            }
        }
    }
}
