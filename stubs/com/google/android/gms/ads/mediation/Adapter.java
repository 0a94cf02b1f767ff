/* Stand-in for Google Mobile Ads (not served here): only the members this project calls. */
package com.google.android.gms.ads.mediation;

import android.content.Context;

import com.google.android.gms.ads.VersionInfo;

import java.util.List;

/** A mediation adapter as the host loads it. */
public abstract class Adapter {
    public abstract VersionInfo getSDKVersionInfo();

    public abstract VersionInfo getVersionInfo();

    public abstract void initialize(Context context, InitializationCompleteCallback callback,
                                    List<MediationConfiguration> configurations);

    /**
     * Every load method is abstract here, so a subclass must implement all five; the real Adapter
     * gives them bodies that fail the load as unsupported.
     */
    public abstract void loadAppOpenAd(MediationAppOpenAdConfiguration config,
                              MediationAdLoadCallback<MediationAppOpenAd, MediationAppOpenAdCallback> callback);

    public abstract void loadBannerAd(MediationBannerAdConfiguration config,
                             MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback);

    public abstract void loadInterstitialAd(MediationInterstitialAdConfiguration config,
                                   MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback);

    public abstract void loadNativeAdMapper(MediationNativeAdConfiguration config,
                                   MediationAdLoadCallback<NativeAdMapper, MediationNativeAdCallback> callback);

    public abstract void loadRewardedAd(MediationRewardedAdConfiguration config,
                               MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback);
}
