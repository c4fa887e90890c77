package com.moengage.core.analytics

import android.content.Context
import com.moengage.analytics.internal.AnalyticsController
import com.moengage.core.Properties
import com.moengage.core.internal.SdkInstanceManager

/**
 * Tracks events for an instance (the default instance when no id is given), in order on the
 * instance's task handler.
 */
public object MoEAnalyticsHelper {
    @JvmStatic
    @JvmOverloads
    public fun trackEvent(context: Context, eventName: String, properties: Properties, instanceId: String? = null) {
        // With no instance for the id, the event is dropped without notice.
        val sdkInstance = SdkInstanceManager.getSdkInstance(instanceId) ?: return
        // The call returns at once; tracking happens later on the task handler.
        sdkInstance.taskHandler.executeRunnable {
            AnalyticsController.getInstance(sdkInstance).trackEvent(context.applicationContext, eventName, properties)
        }
    }
}
