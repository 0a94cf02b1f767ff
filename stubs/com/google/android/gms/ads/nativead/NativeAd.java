/* Stand-in for Google Mobile Ads (not served here): only the members this project calls. */
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

/** A native ad as the stand-in loader made it: its unit id, the options it was asked with. */
public class NativeAd {
    private final String adUnitId;
    private final NativeAdOptions options;
    private final ResponseInfo responseInfo;
    private OnPaidEventListener onPaidEventListener;
    private boolean destroyed;

    public NativeAd(String adUnitId, NativeAdOptions options, ResponseInfo responseInfo) {
        this.adUnitId = adUnitId;
        this.options = options;
        this.responseInfo = responseInfo;
    }

    public String getAdUnitId() { return adUnitId; }

    public NativeAdOptions getNativeAdOptions() { return options; }

    public ResponseInfo getResponseInfo() { return responseInfo; }

    public OnPaidEventListener getOnPaidEventListener() { return onPaidEventListener; }

    public void setOnPaidEventListener(OnPaidEventListener listener) { onPaidEventListener = listener; }

    /**
     * isDestroyed exists only in this stub, so callers can check that destroy ran; the public
     * NativeAd has no such getter.
     */
    public boolean isDestroyed() { return destroyed; }

    public void destroy() {
        destroyed = true;
        onPaidEventListener = null;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
