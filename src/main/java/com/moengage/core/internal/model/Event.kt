package com.moengage.core.internal.model

import kotlinx.serialization.json.JsonObject

/**
 * A tracked event: its name, attributes, the data point JSON it was stored as and its time.
 */
class Event(val name: String, val attributes: JsonObject, val dataPoint: String, val time: Long)
