/*
 * Serializable storage encryption switch wrapped in a security config; defaultConfig leaves
 * storage encryption off.
 */
package com.moengage.core.config

import kotlinx.serialization.Serializable

@Serializable
public data class StorageEncryptionConfig(val isEncryptionEnabled: Boolean)

@Serializable
public data class StorageSecurityConfig(val storageEncryptionConfig: StorageEncryptionConfig) {
    public companion object {
        @JvmStatic
        public fun defaultConfig(): StorageSecurityConfig = StorageSecurityConfig(StorageEncryptionConfig(false))
    }
}
