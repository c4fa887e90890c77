package com.moengage.core.internal.model

/**
 * A view's size in pixels; mutable, as views are measured and resized.
 */
data class ViewDimension(var width: Int, var height: Int)

/** The kind of device the SDK runs on. */
enum class DeviceType { MOBILE, TABLET, TV }

/** Why an instance's module data is being cleared. */
enum class DataClearRequestTriggerPoint { DELETE_USER, UNREGISTER_USER, ENVIRONMENT_SWITCH }
