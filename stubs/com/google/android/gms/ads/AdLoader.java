/* Stand-in for Google Mobile Ads (not served here): only the members this project calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.UUID;

/**
 * Loads no network: a load answers on the main looper with a native ad made from what it was
 * given (fill), or with {@link #loadError} while the caller has set one.
 */
public class AdLoader {
    /** The caller's setting: while not null, every load fails with this error. */
    public static volatile LoadAdError loadError;

    private static volatile AdRequest lastRequest;

    private final String adUnitId;
    private final NativeAdOptions options;
    private final NativeAd.OnNativeAdLoadedListener nativeListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        options = builder.options;
        nativeListener = builder.nativeListener;
        adListener = builder.adListener;
    }

    /** The last request that a loader was asked to load, as the host's mediation would see it. */
    public static AdRequest getLastRequest() { return lastRequest; }

    public void loadAd(AdRequest request) {
        lastRequest = request;
        final LoadAdError error = loadError;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                if (adListener != null) adListener.onAdFailedToLoad(error);
            } else if (nativeListener != null) {
                // Every successful load gets a fresh random response id, with no mediation adapter
                // class name and no adapter credentials, whereas the real SDK fills these from the
                // response that actually served the ad.
                ResponseInfo info = new ResponseInfo(UUID.randomUUID().toString(), null, null);
                nativeListener.onNativeAdLoaded(new NativeAd(adUnitId, options, info));
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAdOptions options;
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private AdListener adListener;

        /**
         * The context is ignored here; the real builder uses it to load ads.
         */
        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            this.options = options;
            return this;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() { return new AdLoader(this); }
    }
}
