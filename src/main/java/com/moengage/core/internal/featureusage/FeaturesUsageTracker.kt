/*
 * Keeps a per-instance map of feature-usage key/value pairs, persists it through the instance's
 * repository and hands it out for sync when it has changed or metadata sync is due. The companion
 * caches one tracker per instance id, and removeInstance drops it when the instance is torn down.
 * setupUsageTracker reloads the stored map when the stored sync version matches and otherwise
 * clears storage. Without it running first, getUsage would save a map that lacks the previously
 * stored entries. addUsageInfo and setupUsageTracker change the map on the task handler, while
 * getUsage reads and saves it on the caller's thread.
 */
package com.moengage.core.internal.featureusage

import android.content.Context
import com.moengage.core.internal.CoreInstanceProvider
import com.moengage.core.internal.cache.CachedInstanceProvider
import com.moengage.core.internal.data.shouldTrackUsageMetaData
import com.moengage.core.internal.model.SdkInstance

class FeaturesUsageTracker private constructor(
    private val sdkInstance: SdkInstance,
    private val context: Context
) {

    private val tag = "Core_FeaturesUsageTracker"

    /**
     * Latest value per feature key, merged from stored data and from addUsageInfo calls.
     */
    private val usageInfos = mutableMapOf<String, String>()
    /**
     * Set when addUsageInfo changes a value and cleared once getUsage saves the map. After that, a
     * later getUsage with no new changes depends only on shouldTrackUsageMetaData.
     */
    private var hasUsageInfoUpdated: Boolean = false

    companion object {

        private val instanceProvider = CachedInstanceProvider<FeaturesUsageTracker>()

        fun getInstance(context: Context, sdkInstance: SdkInstance): FeaturesUsageTracker {
            // Keyed by instance id, so repeated calls for the same instance share one map; the
            // context from the first call is the one kept.
            return instanceProvider.getOrPut(sdkInstance.instanceMeta.instanceId) {
                FeaturesUsageTracker(sdkInstance, context)
            }
        }

        internal fun removeInstance(instanceId: String) {
            instanceProvider.removeInstance(instanceId)
        }

        internal fun clearInstance() {
            instanceProvider.clear()
        }
    }

    fun addUsageInfo(usageInfo: Map<String, String>) {
        sdkInstance.taskHandler.submitRunnable {
            sdkInstance.logger.log { "$tag addUsageInfo(): $usageInfo" }
            try {
                // Only a new key or a changed value marks the map dirty; adding {"a":"1"} when "a"
                // already maps to "1" leaves hasUsageInfoUpdated unchanged.
                usageInfo.forEach { (key, value) ->
                    if (usageInfos[key] != value) {
                        sdkInstance.logger.log(4) { "$tag addUsageInfo(): Adding key $key with value $value" }
                        usageInfos[key] = value
                        hasUsageInfoUpdated = true
                    }
                }
            } catch (t: Throwable) {
                sdkInstance.logger.log(1, t) { "$tag addUsageInfo(): " }
            }
        }
    }

    internal fun getUsage(syncVersion: Int, usageMetaDataVersion: Int): Map<String, String> {
        try {
            sdkInstance.logger.log { "$tag getUsage(): " }
            if (!shouldTrackFeatureUsage(syncVersion, usageMetaDataVersion)) {
                sdkInstance.logger.log { "$tag getUsage(): no need to sync feature usage" }
                return emptyMap() // return empty as the sync isn't required
            }
            val repository = CoreInstanceProvider.getRepositoryForInstance(context, sdkInstance)
            // Saving before returning lets setupUsageTracker restore these entries on the next
            // start while the sync version stays the same.
            repository.saveFeatureUsageInfo(usageInfos)
            hasUsageInfoUpdated = false
            sdkInstance.logger.log { "$tag getUsage(): Returning usage info $usageInfos" }
            // Returns the live map itself, so later addUsageInfo writes show through the returned
            // reference.
            return usageInfos
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag getUsage(): " }
        }
        return emptyMap()
    }

    internal fun setupUsageTracker(syncVersion: Int) {
        sdkInstance.taskHandler.submitRunnable {
            sdkInstance.logger.log { "$tag setupUsageTracker(): " }
            try {
                val repository = CoreInstanceProvider.getRepositoryForInstance(context, sdkInstance)
                // A different stored sync version wipes the saved usage and skips loading, so
                // tracking starts over under the new version.
                if (repository.getUsageMetaDataSyncVersion() != syncVersion) {
                    sdkInstance.logger.log { "$tag setupUsageTracker(): resetting feature usage tracking" }
                    repository.saveFeatureUsageInfo(emptyMap())
                    return@submitRunnable
                }
                // Stored values overwrite in-memory values for the same key, while keys present
                // only in memory stay.
                usageInfos.putAll(repository.getFeatureUsageInfo())
            } catch (t: Throwable) {
                sdkInstance.logger.log(1, t) { "$tag setupUsageTracker(): " }
            }
        }
    }

    internal fun shouldTrackFeatureUsage(syncVersion: Int, usageMetaDataVersion: Int): Boolean {
        // True when there are unsaved changes; otherwise the decision is left to
        // shouldTrackUsageMetaData with both versions.
        return hasUsageInfoUpdated || shouldTrackUsageMetaData(syncVersion, usageMetaDataVersion)
    }
}
