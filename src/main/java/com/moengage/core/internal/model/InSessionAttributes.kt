package com.moengage.core.internal.model

import kotlinx.serialization.Serializable

/**
 * A new or a returning visitor.
 */
@Serializable
enum class VisitType { NEW, RETURNING }

/**
 * Attributes of the current visit.
 */
@Serializable
data class InSessionAttributes(
    val visitType: VisitType,
    val dayOfTheWeek: String,
    val timeOfTheDay: String,
    val source: String?
)
