/*
 * Keeps one repository, controller, cache and configuration cache per instance id. Each is built
 * the first time it is asked for and reused after that. The four caches are independent, and
 * removeInstance clears one id from all of them together.
 */
package com.moengage.core.internal

import android.content.Context
import com.moengage.core.internal.cache.CachedInstanceProvider
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.repository.CoreCache
import com.moengage.core.internal.repository.CoreRepository
import com.moengage.core.internal.storage.ConfigurationCache
import com.moengage.core.internal.storage.StorageProvider

/**
 * Each instance's core objects, made on first use.
 */
internal object CoreInstanceProvider {
    /**
     * getOrPut on the underlying ConcurrentHashMap may run the factory more than once under a
     * race, but keeps only one result.
     */
    private val repositories = CachedInstanceProvider<CoreRepository>()
    private val controllers = CachedInstanceProvider<CoreController>()
    private val caches = CachedInstanceProvider<CoreCache>()
    private val configurationCaches = CachedInstanceProvider<ConfigurationCache>()

    fun getRepositoryForInstance(context: Context, sdkInstance: SdkInstance): CoreRepository =
        repositories.getOrPut(sdkInstance.instanceMeta.instanceId) {
            // The repository holds the application context taken from the first caller; contexts
            // passed in later calls are not used.
            val appContext = context.applicationContext
            CoreRepository(appContext, sdkInstance, StorageProvider.getDataAccessorForInstance(appContext, sdkInstance))
        }

    /**
     * Building a CoreController registers it as a background listener, so the cache keeps that
     * registration to one per instance id.
     */
    fun getControllerForInstance(sdkInstance: SdkInstance): CoreController =
        controllers.getOrPut(sdkInstance.instanceMeta.instanceId) { CoreController(sdkInstance) }

    fun getCacheForInstance(sdkInstance: SdkInstance): CoreCache =
        caches.getOrPut(sdkInstance.instanceMeta.instanceId) { CoreCache() }

    fun getConfigurationCache(sdkInstance: SdkInstance): ConfigurationCache =
        configurationCaches.getOrPut(sdkInstance.instanceMeta.instanceId) { ConfigurationCache() }

    /**
     * Only the cached references are dropped here; the controller's listener registration is
     * undone by its removeObserverCallbacks.
     */
    fun removeInstance(instanceId: String) {
        repositories.removeInstance(instanceId)
        controllers.removeInstance(instanceId)
        caches.removeInstance(instanceId)
        configurationCaches.removeInstance(instanceId)
    }
}
