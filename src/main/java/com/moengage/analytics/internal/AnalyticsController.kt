/*
 * Sends analytics events through one controller per SDK instance, kept in a cache keyed by the
 * instance id and built on the first getInstance call for that id. Each trackEvent call is handed
 * to an EventHandlerImpl made for that instance. clearCache empties the cache, so the next
 * getInstance builds a new controller.
 */
package com.moengage.analytics.internal

import android.content.Context
import com.moengage.analytics.internal.events.EventHandler
import com.moengage.analytics.internal.events.EventHandlerImpl
import com.moengage.core.Properties
import com.moengage.core.internal.cache.CachedInstanceProvider
import com.moengage.core.internal.model.SdkInstance

/**
 * The private constructor means controllers can only be created through getInstance, which keeps
 * them tied to the cache.
 */
internal class AnalyticsController private constructor(
	private val sdkInstance: SdkInstance
) : EventHandler {

	private val eventHandler = EventHandlerImpl(sdkInstance)

	override fun trackEvent(context: Context, action: String, properties: Properties) {
		eventHandler.trackEvent(context, action, properties)
	}

	companion object {
		private val controllerProvider = CachedInstanceProvider<AnalyticsController>()

		fun getInstance(sdkInstance: SdkInstance): AnalyticsController {
			return controllerProvider.getOrPut(
				sdkInstance.instanceMeta.instanceId
			) {
				AnalyticsController(sdkInstance)
			}
		}

		fun clearCache() {
			controllerProvider.clear()
		}
	}
}
