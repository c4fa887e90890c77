/*
 * Serializable record of one user session, stored under snake_case JSON keys.
 */
package com.moengage.core.internal.model.database.entity.analytics

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Traffic sources default to an empty list; source and last interaction time stay mutable.
 */
@Serializable
internal data class UserSessionEntity(
    @SerialName("session_id") val sessionId: String,
    @SerialName("start_time") val startTime: String,
    @SerialName("source_array") var source: List<TrafficSourceEntity> = emptyList(),
    @SerialName("last_interaction_time") var lastInteractionTime: Long,
)
