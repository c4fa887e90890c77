/*
 * Holds every registered instance in a concurrent map keyed by instance id. It also remembers
 * which instance is the default, so a null lookup resolves to it.
 */
package com.moengage.core.internal

import com.moengage.core.internal.model.SdkInstance
import java.util.concurrent.ConcurrentHashMap

/**
 * The registry of SDK instances, by workspace id.
 */
internal object SdkInstanceManager {
    private val instances = ConcurrentHashMap<String, SdkInstance>()

    @Volatile
    var defaultInstance: SdkInstance? = null
        private set

    fun addInstance(sdkInstance: SdkInstance) {
        instances[sdkInstance.instanceMeta.instanceId] = sdkInstance
        // A later default instance replaces the earlier one, and a repeated id replaces its map
        // entry.
        if (sdkInstance.instanceMeta.isDefaultInstance) defaultInstance = sdkInstance
    }

    /** The instance of [workspaceId]; the default instance for null. */
    fun getSdkInstance(workspaceId: String?): SdkInstance? =
        if (workspaceId == null) defaultInstance else instances[workspaceId]

    /**
     * Returns the live map itself, typed read-only, so callers see later adds and removes.
     */
    fun getAllInstances(): Map<String, SdkInstance> = instances

    fun removeInstance(sdkInstance: SdkInstance) {
        instances.remove(sdkInstance.instanceMeta.instanceId)
        // Identity check: only the exact default object clears the default.
        if (defaultInstance === sdkInstance) defaultInstance = null
    }
}
