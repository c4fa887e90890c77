/*
 * Keeps one object of each in-app kind per SDK instance, keyed by the instance's instanceId, in
 * six separate CachedInstanceProvider stores. Callers such as the controller, the triggered
 * handler and the test helper look up the cache and repository here on each use instead of holding
 * them, so all of them share the objects of their instance. removeInstance drops an id from every
 * store at once.
 */
package com.moengage.inapp.internal

import android.content.Context
import com.moengage.core.internal.cache.CachedInstanceProvider
import com.moengage.core.internal.model.SdkInstance
import com.moengage.inapp.internal.repository.InAppRepository

/**
 * The in-app module's objects of each SDK instance, made on first use.
 */
internal object InAppInstanceProvider {
    /**
     * Each store is keyed by instanceId only, so two SdkInstance objects with the same id get the
     * same module objects.
     */
    private val controllers = CachedInstanceProvider<InAppController>()
    private val deliveryLoggers = CachedInstanceProvider<DeliveryLogger>()
    private val caches = CachedInstanceProvider<InAppCache>()
    private val repositories = CachedInstanceProvider<InAppRepository>()
    private val triggeredInAppHandlers = CachedInstanceProvider<TriggeredInAppHandler>()
    private val testInAppHelpers = CachedInstanceProvider<TestInAppHelper>()

    fun getControllerForInstance(sdkInstance: SdkInstance): InAppController =
        controllers.getOrPut(sdkInstance.instanceMeta.instanceId) { InAppController(sdkInstance) }

    fun getDeliveryLoggerForInstance(sdkInstance: SdkInstance): DeliveryLogger =
        deliveryLoggers.getOrPut(sdkInstance.instanceMeta.instanceId) { DeliveryLogger(sdkInstance) }

    fun getCacheForInstance(sdkInstance: SdkInstance): InAppCache =
        caches.getOrPut(sdkInstance.instanceMeta.instanceId) { InAppCache() }

    fun getRepositoryForInstance(context: Context, sdkInstance: SdkInstance): InAppRepository =
        repositories.getOrPut(sdkInstance.instanceMeta.instanceId) {
            // The application context is stored, so the cached repository does not hold on to the
            // caller's activity.
            InAppRepository(context.applicationContext, sdkInstance)
        }

    fun getTriggeredInAppHandlerInstance(context: Context, sdkInstance: SdkInstance): TriggeredInAppHandler =
        triggeredInAppHandlers.getOrPut(sdkInstance.instanceMeta.instanceId) {
            // Only the context given on the call that builds the handler is kept; later calls for
            // the same id return the existing handler.
            TriggeredInAppHandler(context.applicationContext, sdkInstance)
        }

    fun getTestInAppHelperForInstance(sdkInstance: SdkInstance): TestInAppHelper =
        testInAppHelpers.getOrPut(sdkInstance.instanceMeta.instanceId) { TestInAppHelper(sdkInstance) }

    fun removeInstance(instanceId: String) {
        // A store added above must also be listed here, or its object stays after the instance is
        // removed.
        listOf(controllers, deliveryLoggers, caches, repositories, triggeredInAppHandlers, testInAppHelpers)
            .forEach { it.removeInstance(instanceId) }
    }
}
