/*
 * Serializable setting of whether background sync runs; it is on by default.
 */
package com.moengage.core.config

import kotlinx.serialization.Serializable

@Serializable
public data class RttConfig(val isBackgroundSyncEnabled: Boolean) {
    public companion object {
        @JvmStatic
        public fun defaultConfig(): RttConfig = RttConfig(true)
    }
}
