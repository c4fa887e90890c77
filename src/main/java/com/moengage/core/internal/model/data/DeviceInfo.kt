/*
 * Holds one device's OS, hardware, display and identifier details as immutable values.
 */
package com.moengage.core.internal.model.data

/**
 * The last seven fields default to null, so a caller may leave any of them out.
 */
internal data class DeviceInfo(
    val osVersion: String,
    val osApiLevel: Int,
    val name: String,
    val model: String,
    val product: String,
    val manufacturer: String,
    val carrier: String? = null,
    val densityDpi: Int? = null,
    val width: Int? = null,
    val height: Int? = null,
    val gaid: String? = null,
    val isLimitedAdTracking: Int? = null,
    val androidId: String? = null
)
