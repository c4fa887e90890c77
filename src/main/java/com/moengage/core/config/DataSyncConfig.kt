/*
 * Serializable settings for periodic and background data sync; the default turns both on with an
 * interval of -1.
 */
package com.moengage.core.config

import kotlinx.serialization.Serializable

@Serializable
public data class DataSyncConfig(
    val periodicSyncEnabled: Boolean,
    val periodicSyncInterval: Long,
    val backgroundSyncEnabled: Boolean
) {
    public companion object {
        @JvmStatic
        public fun defaultConfig(): DataSyncConfig = DataSyncConfig(true, -1L, true)
    }
}
