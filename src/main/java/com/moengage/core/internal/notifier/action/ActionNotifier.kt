/*
 * Turns tracked events and user attributes into ActionData and hands them to
 * BaseNotifier.notifyObservers. Both builders set shouldHandleSync to true and put their fields
 * into a data map under fixed string keys. The notifyStateChange override forwards each delivery
 * to the observer's onAction. The companion keeps one notifier per instance id, so every caller
 * for the same instance shares that notifier and its observers.
 */
package com.moengage.core.internal.notifier.action

import com.moengage.core.internal.cache.CachedInstanceProvider
import com.moengage.core.internal.collection.buildDataMap
import com.moengage.core.internal.model.Attribute
import com.moengage.core.internal.model.Event
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.notifier.BaseNotifier
import com.moengage.core.internal.utils.currentMillis
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject

/**
 * Tells observers of the events and user attributes an instance tracks.
 */
internal class ActionNotifier(sdkInstance: SdkInstance) :
    BaseNotifier<ActionData, ActionObserver>(sdkInstance = sdkInstance, tag = "Core_ActionNotifier") {

    /**
     * Forwards the notifier's data straight to the observer's single callback, with no filtering.
     */
    override fun notifyStateChange(observer: ActionObserver, data: ActionData) {
        observer.onAction(data)
    }

    /**
     * Keys are eventName, eventAttributes, datapoint and time; observers read the values back by
     * these exact strings.
     */
    fun onEventTracked(event: Event) {
        notifyObservers(
            ActionData(Action.EVENT_TRACKED, shouldHandleSync = true, data = buildDataMap {
                put("eventName", event.name)
                put("eventAttributes", event.attributes)
                // The data point must be JSON object text, for example {"a":1}. Malformed text
                // makes parseToJsonElement throw, and an array or primitive makes .jsonObject
                // throw, so no observer is notified.
                put("datapoint", Json.parseToJsonElement(event.dataPoint).jsonObject)
                put("time", event.time)
            })
        )
    }

    /**
     * Keys are name, value and time.
     */
    fun onUserAttributeTracked(attribute: Attribute) {
        notifyObservers(
            ActionData(Action.USER_ATTRIBUTE_TRACKED, shouldHandleSync = true, data = buildDataMap {
                put("name", attribute.name)
                put("value", attribute.value)
                // The time is taken when the notification is built, not from the attribute, unlike
                // the event path, which uses event.time.
                put("time", currentMillis())
            })
        )
    }

    companion object {
        /**
         * Keyed by instance id, so each instance gets its own notifier.
         */
        private val notifiers = CachedInstanceProvider<ActionNotifier>()

        /**
         * The first call for an instance id creates the notifier. Later calls return the same
         * object even if a different SdkInstance with that id is passed.
         */
        fun getActionNotifier(sdkInstance: SdkInstance): ActionNotifier =
            notifiers.getOrPut(sdkInstance.instanceMeta.instanceId) { ActionNotifier(sdkInstance) }

        /**
         * Drops every cached notifier; the next getActionNotifier call builds a fresh one.
         */
        fun clear() = notifiers.clear()

        /**
         * Drops only the notifier for this instance id.
         */
        fun removeInstance(instanceId: String) = notifiers.removeInstance(instanceId)
    }
}
