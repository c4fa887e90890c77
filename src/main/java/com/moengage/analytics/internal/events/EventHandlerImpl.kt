/*
 * Control runs from the permission and blocklist checks, through JSON conversion of the
 * properties, to one serialized ViewInfo. That ViewInfo is both stored through the core repository
 * and carried in the event passed to Notifier.
 */
package com.moengage.analytics.internal.events

import android.content.Context
import com.moengage.core.Properties
import com.moengage.core.internal.data.reports.batchSerializer
import com.moengage.core.internal.model.Event
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.data.ViewInfo
import com.moengage.core.internal.model.database.entity.DataPointEntity
import com.moengage.core.internal.notifier.Notifier
import com.moengage.core.internal.state.isUserActivityAllowed
import com.moengage.core.internal.utils.coreRepository
import com.moengage.core.internal.utils.currentMillis
import java.util.Date
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Stores a tracked event as a data point for the next batch and tells the action observers.
 * Nothing is tracked while user activity is not allowed or when the account blocks the event.
 * Date attributes go to the custom attributes' "timestamp" list, in epoch milliseconds.
 */
internal class EventHandlerImpl(private val sdkInstance: SdkInstance) : EventHandler {
    private val tag = "Core_EventHandlerImpl"

    override fun trackEvent(context: Context, action: String, properties: Properties) {
        // A blank action name is dropped silently, without a log line.
        if (!sdkInstance.isUserActivityAllowed() || action.isBlank()) return
        if (action in sdkInstance.remoteConfig.dataTrackingConfig.blackListedEvents) {
            sdkInstance.logger.log { "$tag trackEvent(): $action is blocked for this account" }
            return
        }
        // Read once, so the stored row, the gTime and lTime fields and the notified event all
        // carry the same instant.
        val time = currentMillis()
        val dates = properties.attributes.filterValues { it is Date }
        // For example, {"price": 9.5, "tags": ["a"], "seen": Date} gives attributes
        // {"price":9.5,"tags":["a"]}, while "seen" goes only to the custom attributes.
        val attributes = JsonObject(properties.attributes.filterValues { it !is Date }.mapValues { toJson(it.value) })
        val view = ViewInfo(
            eventAction = action,
            eventAttributes = attributes.toString(),
            eventCustomAttributes = if (dates.isEmpty()) null else buildJsonObject {
                // Each date becomes its own one-key object, so a single date gives
                // {"timestamp":[{"seen":1000}]} for a Date whose time is 1000.
                put("timestamp", JsonArray(dates.map { (name, date) -> buildJsonObject { put(name, (date as Date).time) } }))
            }.toString(),
            eventGTime = time.toString(),
            eventLTime = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(Date(time)),
            nonInteractiveEvent = if (properties.isInteractive) null else 1
        )
        val dataPoint = batchSerializer.encodeToString(ViewInfo.serializer(), view)
        sdkInstance.coreRepository(context).addDataPoint(DataPointEntity(-1, time, dataPoint))
        Notifier.onEventTracked(sdkInstance, Event(action, attributes, dataPoint, time))
    }

    /**
     * Map keys are converted with toString and their values converted recursively, so mapOf(1 to
     * listOf(true)) gives {"1":[true]}. Strings, enums and any other type, including a Date nested
     * inside a map or collection, fall back to toString as a JSON string.
     */
    private fun toJson(value: Any?): JsonElement = when (value) {
        null -> JsonNull
        is Number -> JsonPrimitive(value)
        is Boolean -> JsonPrimitive(value)
        is Map<*, *> -> JsonObject(value.entries.associate { it.key.toString() to toJson(it.value) })
        is Collection<*> -> JsonArray(value.map { toJson(it) })
        else -> JsonPrimitive(value.toString())
    }
}
