package com.moengage.inapp.internal

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * What the in-app module keeps for all instances: the activity in-apps are shown in.
 */
internal object InAppModuleManager {
    /**
     * Held weakly, so a destroyed activity can still be collected.
     */
    private var activityReference: WeakReference<Activity>? = null

    /** The last created activity, while it is not finishing. */
    val activity: Activity?
        get() = activityReference?.get()?.takeUnless { it.isFinishing || it.isDestroyed }

    /**
     * Each call replaces the previous activity.
     */
    fun setActivity(activity: Activity) {
        activityReference = WeakReference(activity)
    }

    fun clearCachedData() {
        activityReference = null
    }
}
