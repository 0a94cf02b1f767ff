/* Stand-in for the LevelPlay SDK (its served release lacks members this project calls): only those members. */
package com.unity3d.mediation.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayAdSize;
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener;

import java.util.UUID;

/**
 * Loads no network: a load answers on the main looper, filled at the bid floor it was given (0 with
 * none) by the "ironSource" network, or failed with {@link #loadError} while the caller has set one.
 */
public class LevelPlayBannerAdView extends FrameLayout {
    /** The caller's setting: while not null, every load fails with this error. */
    public static volatile LevelPlayAdError loadError;

    private final String adUnitId;
    private final Config config;
    private LevelPlayBannerAdViewListener bannerListener;
    /**
     * No code here ever calls this listener, whereas the real SDK reports each impression to it
     * through onImpressionSuccess.
     */
    private LevelPlayImpressionDataListener impressionDataListener;
    private boolean destroyed;

    public LevelPlayBannerAdView(Context context, String adUnitId, Config config) {
        super(context);
        this.adUnitId = adUnitId;
        this.config = config;
    }

    public String getAdUnitId() { return adUnitId; }

    public Config getConfig() { return config; }

    public void setBannerListener(LevelPlayBannerAdViewListener listener) { bannerListener = listener; }

    public LevelPlayBannerAdViewListener getBannerListener() { return bannerListener; }

    public void setImpressionDataListener(LevelPlayImpressionDataListener listener) {
        impressionDataListener = listener;
    }

    public LevelPlayImpressionDataListener getImpressionDataListener() { return impressionDataListener; }

    public void loadAd() {
        final LevelPlayAdError error = loadError;
        new Handler(Looper.getMainLooper()).post(() -> {
            LevelPlayBannerAdViewListener listener = bannerListener;
            if (listener == null || destroyed) return;
            if (error != null) {
                listener.onAdLoadFailed(error);
            } else {
                String auction = UUID.randomUUID().toString();
                // Unlike a real auction, the network is always "ironSource" and revenue is the bid
                // floor divided by 1000, with precision "BID" for a positive floor and "RATE"
                // otherwise: a floor of 2.5 gives revenue 0.0025 and "BID", and no floor gives 0.0
                // and "RATE".
                listener.onAdLoaded(new LevelPlayAdInfo(auction, "ironSource", adUnitId,
                        "creative-" + auction.substring(0, 8), config.bidFloor / 1000.0,
                        config.bidFloor > 0 ? "BID" : "RATE"));
            }
        });
    }

    /** The stand-in refreshes nothing, so there is nothing to pause. */
    public void pauseAutoRefresh() {}

    public boolean isDestroyed() { return destroyed; }

    public void destroy() {
        destroyed = true;
        bannerListener = null;
        impressionDataListener = null;
    }

    public static final class Config {
        private final LevelPlayAdSize adSize;
        private final double bidFloor;
        private final String placementName;

        private Config(Builder builder) {
            adSize = builder.adSize;
            bidFloor = builder.bidFloor;
            placementName = builder.placementName;
        }

        public LevelPlayAdSize getAdSize() { return adSize; }

        public double getBidFloor() { return bidFloor; }

        public String getPlacementName() { return placementName; }

        public static final class Builder {
            private LevelPlayAdSize adSize = LevelPlayAdSize.BANNER;
            private double bidFloor;
            private String placementName;

            public Builder setAdSize(LevelPlayAdSize adSize) {
                this.adSize = adSize;
                return this;
            }

            public Builder setBidFloor(double bidFloor) {
                this.bidFloor = bidFloor;
                return this;
            }

            public Builder setPlacementName(String placementName) {
                this.placementName = placementName;
                return this;
            }

            public Config build() { return new Config(this); }
        }
    }
}
