package com.moengage.pushbase.model

import com.moengage.campaigns.core.model.AccessibilityData

/**
 * A push campaign's notification: its campaign id and the static or animated image it shows,
 * each with its accessibility text.
 */
internal data class NotificationPayload(
    val campaignId: String,
    val imageUrl: String? = null,
    val imageAccessibilityData: AccessibilityData? = null,
    val animatedImgUrl: String? = null,
    val animatedImageAccessibilityData: AccessibilityData? = null
)
