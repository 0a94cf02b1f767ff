/*
 * Tracks the resumed activity through the application's lifecycle callbacks and keeps it weakly.
 * getActivityOrNull returns null when no activity is in front or it was collected.
 */
package com.velvovik.mediation

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Knows the activity in the foreground, from the lifecycle of the application it is registered on.
 */
class ContextService : Application.ActivityLifecycleCallbacks {
    private var application: Application? = null
    private var activity: WeakReference<Activity>? = null

    fun register(context: Context) {
        val app = context.applicationContext as? Application ?: return
        synchronized(this) {
            // Registering the same application again does nothing; a different one first
            // unregisters this object from the old application.
            if (application === app) return
            application?.unregisterActivityLifecycleCallbacks(this)
            application = app
        }
        app.registerActivityLifecycleCallbacks(this)
    }

    fun getActivityOrNull(): Activity? = activity?.get()

    override fun onActivityResumed(activity: Activity) {
        this.activity = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        // Cleared only when the paused activity is the tracked one, so a late pause of an earlier
        // activity does not erase the newer one.
        if (this.activity?.get() === activity) this.activity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
