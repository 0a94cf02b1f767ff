/*
 * Runs a scheduled automatic retry. If the loader is still reachable, the task is not deferred by
 * AppServices and autoLoad is on, it sets loadState to 1 and requests an ad again with the
 * manager's request.
 */
package com.velvovik.internal.content;

import android.util.Log;

import com.velvovik.internal.services.AppServices;
import com.velvovik.internal.threads.ThreadTask;
import com.velvovik.mediation.DebugUnitKt;

import java.lang.ref.WeakReference;

public final class AutoRetryTask extends ThreadTask {

    public final WeakReference<AdContentLoader> reference;

    public AutoRetryTask(WeakReference<AdContentLoader> reference) {
        super();
        this.reference = reference;
    }

    @Override
    public final void run() {
        this.handle = null;

        AdContentLoader loader = this.reference.get();
        // The checks short-circuit, so deferTask is called only for a live loader.
        if (loader != null && !AppServices.deferTask(this) && loader.autoLoad) {
            DebugUnitKt.debug(loader,
                    "Automatic request retry #" + loader.retryAttempt,
                    Log.DEBUG);
            loader.loadState = 1;
            loader.loadAd(loader.manager.request);
        }
    }
}
