package com.moengage.core.internal.model.analytics

/**
 * A user session: its id, start time (ISO-8601), traffic source and last interaction.
 */
data class UserSession(
    val sessionId: String,
    val startTime: String,
    val source: TrafficSource?,
    var lastInteractionTime: Long
)

/**
 * Where a session came from.
 */
data class TrafficSource(
    val source: String? = null,
    val medium: String? = null,
    val campaignName: String? = null,
    val campaignId: String? = null,
    val sourceUrl: String? = null,
    val content: String? = null,
    val term: String? = null,
    val extras: Map<String, String> = emptyMap()
)
