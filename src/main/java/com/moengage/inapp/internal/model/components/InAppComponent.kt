/*
 * Shared base for in-app message parts: optional text content, a required style, and optional
 * accessibility data that defaults to null when omitted.
 */
package com.moengage.inapp.internal.model.components

import com.moengage.campaigns.core.model.AccessibilityData
import com.moengage.inapp.internal.model.style.InAppStyle

/**
 * Base Component for In-App Message.
 */
internal open class InAppComponent(
    val content: String?,
    val style: InAppStyle,
    val accessibilityData: AccessibilityData? = null
) {
    override fun toString(): String {
        return "InAppComponent(content=$content, style=$style, accessibilityData=$accessibilityData)"
    }
}
