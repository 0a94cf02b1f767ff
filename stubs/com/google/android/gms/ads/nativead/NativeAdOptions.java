/* Stand-in for Google Mobile Ads (not served here): only the members this project calls. */
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.VideoOptions;

public final class NativeAdOptions {
    private final int adChoicesPlacement;
    private final boolean requestMultipleImages;
    private final VideoOptions videoOptions;

    private NativeAdOptions(Builder builder) {
        adChoicesPlacement = builder.adChoicesPlacement;
        requestMultipleImages = builder.requestMultipleImages;
        videoOptions = builder.videoOptions;
    }

    public int getAdChoicesPlacement() { return adChoicesPlacement; }

    public boolean shouldRequestMultipleImages() { return requestMultipleImages; }

    public VideoOptions getVideoOptions() { return videoOptions; }

    public static final class Builder {
        private int adChoicesPlacement = 1;
        private boolean requestMultipleImages;
        private VideoOptions videoOptions;

        public Builder setAdChoicesPlacement(int placement) {
            adChoicesPlacement = placement;
            return this;
        }

        public Builder setRequestMultipleImages(boolean requestMultipleImages) {
            this.requestMultipleImages = requestMultipleImages;
            return this;
        }

        public Builder setVideoOptions(VideoOptions videoOptions) {
            this.videoOptions = videoOptions;
            return this;
        }

        public NativeAdOptions build() { return new NativeAdOptions(this); }
    }
}
