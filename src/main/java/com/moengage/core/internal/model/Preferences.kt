package com.moengage.core.internal.model

/**
 * The device's push tokens: FCM's and the OEM service's.
 */
data class PushTokens(val fcmToken: String, val oemToken: String)

/**
 * Which device identifiers the app lets the SDK track.
 */
data class DeviceIdentifierPreference(val isAndroidIdTrackingEnabled: Boolean, val isGaidTrackingEnabled: Boolean)

/**
 * Whether the user opted out of data tracking.
 */
data class DevicePreferences(val isDataTrackingOptedOut: Boolean)
