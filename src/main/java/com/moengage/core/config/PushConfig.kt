/*
 * Serializable push settings: a retry interval, notification appearance, and whether FCM and Push
 * Kit registration run. The default uses a retry interval of 20 and registers with FCM but not
 * Push Kit.
 */
package com.moengage.core.config

import kotlinx.serialization.Serializable

@Serializable
public data class NotificationConfig(
    val smallIcon: Int,
    val largeIcon: Int,
    val smallIconColor: Int,
    val isMultiplePushInDrawerEnabled: Boolean,
    val isBuildingBackStackEnabled: Boolean,
    val isLargeIconDisplayEnabled: Boolean,
    val isDirectPostForHeadsUpEnabled: Boolean
) {
    public companion object {
        /**
         * All three icon values default to -1. Back stacks and large icons are on; multiple
         * notifications in the drawer and direct post for heads-up are off.
         */
        @JvmStatic
        public fun defaultConfig(): NotificationConfig = NotificationConfig(-1, -1, -1, false, true, true, false)
    }
}

@Serializable
public data class FcmConfig(val isRegistrationEnabled: Boolean)

@Serializable
public data class PushKitConfig(val isRegistrationEnabled: Boolean)

@Serializable
public data class PushConfig(
    val retryInterval: Long,
    val notificationConfig: NotificationConfig,
    val fcmConfig: FcmConfig,
    val pushKitConfig: PushKitConfig
) {
    public companion object {
        @JvmStatic
        public fun defaultConfig(): PushConfig =
            PushConfig(20L, NotificationConfig.defaultConfig(), FcmConfig(true), PushKitConfig(false))
    }
}
