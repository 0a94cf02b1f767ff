/*
 * Acts as the Google Mobile Ads mediation adapter that hands loads back to loaders prepared
 * earlier by BridgeRegistry. It reports the CAS SDK and adapter versions to the Google SDK and
 * registers the context on initialization. Every ad format funnels into one private loadAd, which
 * finds the loader from the configuration's mediation extras and lets it run the load. For the
 * lookup to work, BridgeRegistry.registerRequest must already have attached its parcel to the
 * Google request.
 */
package com.velvovik.adapters.google.core

import android.content.Context
import com.cleversolutions.ads.android.CAS
import com.velvovik.mediation.api.MediationAdFactory
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.VersionInfo
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdConfiguration
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationAppOpenAd
import com.google.android.gms.ads.mediation.MediationAppOpenAdCallback
import com.google.android.gms.ads.mediation.MediationAppOpenAdConfiguration
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.google.android.gms.ads.mediation.MediationNativeAdCallback
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.gms.ads.mediation.NativeAdMapper

class CASBridge : Adapter() {

    override fun getSDKVersionInfo(): VersionInfo {
        // Splitting on both '.' and '-' yields numeric parts first. The first three must parse as
        // integers, and fewer than three parts reports 0.0.0.
        val casSdk = CAS.getSDKVersion().split('.', '-')
        return if (casSdk.size >= 3) {
            VersionInfo(casSdk[0].toInt(), casSdk[1].toInt(), casSdk[2].toInt())
        } else {
            VersionInfo(0, 0, 0)
        }
    }

    override fun getVersionInfo(): VersionInfo {
        val adapter = "25.4.0.0-alpha49".split('.', '-')
        return if (adapter.size >= 4) {
            VersionInfo(
                adapter[0].toInt(),
                adapter[1].toInt(),
                adapter[2].toInt() * 100 + adapter[3].toInt()
            )
        } else {
            VersionInfo(0, 0, 0)
        }
    }

    /**
     * The mediation configurations are not read, and success is reported right after the context
     * is registered.
     */
    override fun initialize(context: Context, callback: InitializationCompleteCallback, configurations: MutableList<MediationConfiguration>) {
        MediationAdFactory.contextService.register(context)
        callback.onInitializationSucceeded()
    }

    private fun loadAd(config: MediationAdConfiguration, callback: MediationAdLoadCallback<*, *>) {
        val loader = BridgeRegistry.findLoader(config)
        if (loader == null) {
            // A configuration without a registered parcel fails at once with code 10 instead of
            // reaching a loader.
            callback.onFailure(AdError(10, "Invalid load state", "com.velvovik"))
        } else loader.load(config, callback)
    }

    /**
     * Each format override only forwards to loadAd, so the adapter has a single lookup-and-load
     * path for every format.
     */
    override fun loadAppOpenAd(config: MediationAppOpenAdConfiguration, callback: MediationAdLoadCallback<MediationAppOpenAd, MediationAppOpenAdCallback>
    ) = loadAd(config, callback)

    override fun loadBannerAd(config: MediationBannerAdConfiguration, callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
    ) = loadAd(config, callback)

    override fun loadInterstitialAd(config: MediationInterstitialAdConfiguration, callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
    ) = loadAd(config, callback)

    override fun loadNativeAdMapper(config: MediationNativeAdConfiguration, callback: MediationAdLoadCallback<NativeAdMapper, MediationNativeAdCallback>
    ) = loadAd(config, callback)

    override fun loadRewardedAd(config: MediationRewardedAdConfiguration, callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
    ) = loadAd(config, callback)
}
