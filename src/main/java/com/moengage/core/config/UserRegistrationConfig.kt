package com.moengage.core.config

import kotlinx.serialization.Serializable

/**
 * Whether the app registers users before the SDK tracks their activity.
 */
@Serializable
public data class UserRegistrationConfig(private val registration: Boolean) {
    public fun isRegistrationEnabled(): Boolean = registration

    public companion object {
        /**
         * Registration is off by default.
         */
        @JvmStatic
        public fun defaultConfig(): UserRegistrationConfig = UserRegistrationConfig(false)
    }
}
