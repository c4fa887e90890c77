/*
 * Records which source the SDK instance's initialisation config came from as a feature-usage entry
 * on that instance's shared usage tracker.
 */
package com.moengage.core.internal.featureusage

import android.content.Context
import com.moengage.core.internal.model.SdkInstance

internal class CoreFeaturesProvider(private val context: Context, private val sdkInstance: SdkInstance) {

    private val tag = "Core_CoreFeaturesProvider"

    fun trackInitialisationConfigUsage() {
        try {
            sdkInstance.logger.log { "$tag trackInitialisationConfigUsage(): " }
            FeaturesUsageTracker.getInstance(context, sdkInstance).addUsageInfo(
                mutableMapOf(
                    "initialisationConfigSource" to sdkInstance.initConfig.source.name.lowercase()
                )
            )
        } catch (t: Throwable) {
            // Failures are logged at level 1 rather than propagated to the caller.
            sdkInstance.logger.log(1, t) { "$tag trackInitialisationConfigUsage(): " }
        }
    }
}
