package com.moengage.core.internal.model

/**
 * A device attribute; the SDK's user id is stored as one.
 */
data class DeviceAttribute(val name: String, val attrValue: String)
