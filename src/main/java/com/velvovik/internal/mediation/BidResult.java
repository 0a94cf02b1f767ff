/*
 * Tracks one network unit's load through a small status machine and reports each outcome to its
 * owning MediationBase. startLoading moves it to loading and starts the request with this object
 * as its callback. The callbacks then move it to loaded, keeping the ad, or to failed, keeping the
 * error and starting the retry timer, and notify the owner. createAd, destroy and release hand
 * over or drop the cached ad and return the unit to idle, while the volatile fields let other
 * threads read the latest values.
 */
package com.velvovik.internal.mediation;

import com.cleversolutions.ads.AdError;
import com.velvovik.internal.content.AdRequest;
import com.velvovik.mediation.DebugUnit;
import com.velvovik.mediation.api.MediationAdLoadCallback;
import com.velvovik.mediation.core.MediationAd;
import com.velvovik.mediation.core.MediationAdLoader;
import com.velvovik.mediation.core.MediationAdUnitRequest;

import java.lang.ref.WeakReference;

/**
 * One network unit as a mediation loads it. Its status is 1 idle, 10 loading, 2 loaded and 12
 * failed. Each result goes to the owner, a MediationBase held weakly.
 */
public class BidResult implements DebugUnit, MediationAdLoadCallback {

    public final AdRequest request;
    /**
     * Weak, so a unit does not keep its mediation alive; when it is null or cleared, results are
     * dropped silently.
     */
    public WeakReference<? extends MediationBase> owner;
    /**
     * Shared by both waits: while loading it times the load, and after a failure it times the
     * retry penalty.
     */
    public final RequestTimer requestTimer = new RequestTimer();

    private volatile int status = 1;
    private volatile MediationAd ad;
    private volatile AdError error;

    public BidResult(AdRequest request) {
        this.request = request;
    }

    @Override
    public String getLogTag() {
        return request.getFormat().getLabel() + " > " + getMediationInfo().getNet();
    }

    public MediationUnitInfo getMediationInfo() {
        return request.getMediationInfo();
    }

    public MediationSettings getSettings() {
        return getMediationInfo().getSource().getConfig();
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public MediationAd getAd() {
        return ad;
    }

    public AdError getError() {
        return error;
    }

    /** Loading, or failed and waiting out its retry penalty. */
    public boolean isLoading() {
        return status == 10 || isSkipped();
    }

    public boolean isAdCached() {
        MediationAd ad = this.ad;
        // Expiry is checked on each call, so a loaded unit whose ad has expired reads as not
        // cached while its status stays 2.
        return status == 2 && ad != null && !ad.isExpired();
    }

    /** A unit that failed and waits out its retry penalty. */
    public boolean isSkipped() {
        // With getRetryPenaltySec at 0, the timer expires at the moment of failure, so a failed
        // unit is never skipped.
        return status == 12 && !requestTimer.isExpired();
    }

    public double getCostPerMille() {
        MediationAd ad = this.ad;
        return ad != null ? ad.getCostPerMille() : request.getCostPerMille();
    }

    public int getSource() {
        MediationAd ad = this.ad;
        return ad != null ? ad.getSource() : getMediationInfo().getSource().id;
    }

    public int getRevenuePrecision() {
        MediationAd ad = this.ad;
        return ad != null ? ad.getRevenuePrecision() : 0;
    }

    /** How long a load may take, in ms; 0 for no limit. */
    public int getTimeoutMillis() {
        return 0;
    }

    /** How long a failed unit waits before it loads again, in seconds. */
    public int getRetryPenaltySec() {
        return 0;
    }

    /** Loads the unit's request with the size, placement and owner of the given request. */
    public void startLoading(AdRequest params) {
        // The unit's own request is always the one loaded; a different request only copies its
        // parameters into it, and a null or identical one leaves it as it is.
        if (params != null && params != request) {
            request.applyRequest(params);
        }
        error = null;
        status = 10;
        requestTimer.start(getTimeoutMillis());
        request.setCallback(this);
        request.startRequest();
    }

    @Override
    public void onAdLoadBegin(MediationAdUnitRequest request, MediationAdLoader adLoader) {
    }

    @Override
    public void onAdLoadSuccess(MediationAdUnitRequest request, MediationAd ad) {
        this.ad = ad;
        error = null;
        status = 2;
        notifyOwner(true);
    }

    @Override
    public void onAdLoadFailure(MediationAdUnitRequest request, AdError error) {
        onError(error, true);
    }

    /** Fails the unit, which then waits its retry penalty; the owner hears of it when notify. */
    public void onError(AdError error, boolean notify) {
        this.error = error;
        status = 12;
        // Seconds become milliseconds for the timer; for example, a penalty of 30 starts a 30000
        // ms wait.
        requestTimer.start(getRetryPenaltySec() * 1000L);
        if (notify) notifyOwner(false);
    }

    /**
     * Ends the unit's wait: an error fails it, none after a failure loads it again, and none while
     * it still loads fails it as timed out.
     */
    public void handleResult(AdError error) {
        // Idle and loaded units match no branch and are left as they are.
        if (error != null) {
            onError(error, true);
        } else if (status == 12) {
            startLoading(null);
        } else if (status == 10) {
            onError(new AdError(3, "Load timed out"), true);
        }
    }

    private void notifyOwner(boolean success) {
        WeakReference<? extends MediationBase> owner = this.owner;
        MediationBase base = owner != null ? owner.get() : null;
        if (base != null) base.onLoaderFinished(this, success);
    }

    /** Hands the cached ad over; the unit no longer holds it. */
    public MediationAd createAd() {
        MediationAd ad = this.ad;
        // An expired ad is not handed over: the unit keeps it and stays loaded, and the caller
        // gets null.
        if (ad == null || ad.isExpired()) return null;
        this.ad = null;
        status = 1;
        return ad;
    }

    /** Destroys the cached ad. */
    public void destroy() {
        MediationAd ad = this.ad;
        this.ad = null;
        if (ad != null) ad.destroy();
        if (status == 2) status = 1;
    }

    /** Destroys the cached ad and forgets the last error and load. */
    public void release() {
        destroy();
        request.setCallback(null);
        error = null;
        status = 1;
    }

    public static final class RequestTimer {
        public volatile long expireTime;

        public void start(long millis) {
            expireTime = System.currentTimeMillis() + millis;
        }

        public boolean isExpired() {
            // Expired once the current time has reached expireTime; comparing the difference with
            // 1 makes the equal millisecond count as expired.
            return expireTime - System.currentTimeMillis() < 1;
        }
    }
}
