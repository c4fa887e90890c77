/*
 * Holds a possibly null content description read from the JSON field "text".
 */
package com.moengage.campaigns.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class AccessibilityData(
    @SerialName("text")
    val contentDescription: String?
)
