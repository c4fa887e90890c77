package com.moengage.core.internal.model

import kotlinx.serialization.Serializable

/**
 * Whether the app enabled the SDK.
 */
@Serializable
data class SdkStatus(private val isEnabled: Boolean) {
    /**
     * The property is private; it is read through this method.
     */
    fun isEnabled(): Boolean = isEnabled
}
