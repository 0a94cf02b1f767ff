/*
 * Delivers a loaded ad to its AdContentLoader on a thread task. If the loader is still reachable,
 * loading ends and the ad is checked: back fill ads, marked by a negative CPM, keep auto retry
 * going, while other ads reset the retry count. onAdLoaded then gets the ad.
 */
package com.velvovik.internal.content;

import android.util.Log;

import com.velvovik.internal.threads.ThreadTask;
import com.velvovik.mediation.DebugUnitKt;
import com.velvovik.mediation.core.MediationAd;

import java.lang.ref.WeakReference;

public final class AdLoadedTask extends ThreadTask {

    public final MediationAd ad;
    /**
     * Held weakly so a pending task does not keep a discarded loader alive; run does nothing once
     * the reference is cleared.
     */
    public final WeakReference<AdContentLoader> reference;

    public AdLoadedTask(WeakReference<AdContentLoader> reference, MediationAd ad) {
        super();
        this.reference = reference;
        this.ad = ad;
    }

    @Override
    public final void run() {
        handle = null;

        AdContentLoader loader = reference.get();
        if (loader != null) {
            loader.loading = false;
            // A negative CPM marks a back fill ad
            if (ad.getCostPerMille() < 0.0) {
                if (DebugUnitKt.isDebugLogEnabled(loader, Log.DEBUG)) {
                    DebugUnitKt.debug(loader,
                            ad.getSourceName() + ": Apply back fill ad",
                            Log.DEBUG);
                }
                // retryAttempt is not reset on this path, so the retry count keeps growing across
                // back fill results.
                if (loader.autoLoad)
                    loader.scheduleAutoRetry();
            } else {
                loader.retryAttempt = 0;
            }

            // Errors from onAdLoaded are logged as errors and never escape the task.
            try {
                loader.onAdLoaded(ad);
            } catch (Throwable throwable) {
                DebugUnitKt.debug(loader,
                        "On Ad Loaded " + Log.getStackTraceString(throwable),
                        Log.ERROR);
            }
        }
    }
}
