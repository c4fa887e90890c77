/*
 * Serializable network settings: body encryption keys, JWT authorization, connection caching and
 * the domain, all nested in NetworkRequestConfig. Every defaultConfig here turns encryption and
 * JWT off and keeps connection caching on. The domain takes DomainConfig's own default.
 */
package com.moengage.core.config

import kotlinx.serialization.Serializable

/**
 * Whether request bodies are encrypted, with the encoded keys for debug and release builds.
 */
@Serializable
public data class NetworkDataSecurityConfig(
    val isEncryptionEnabled: Boolean,
    val encryptionEncodedDebugKey: String,
    val encryptionEncodedReleaseKey: String
) {
    public companion object {
        @JvmStatic
        public fun defaultConfig(): NetworkDataSecurityConfig = NetworkDataSecurityConfig(false, "", "")
    }
}

/**
 * JWT authentication of requests, for identified users or for all.
 */
@Serializable
public data class NetworkAuthorizationConfig(val isJwtEnabled: Boolean, val shouldEnableForAllUsers: Boolean) {
    public companion object {
        @JvmStatic
        public fun defaultConfig(): NetworkAuthorizationConfig = NetworkAuthorizationConfig(false, false)
    }
}

@Serializable
public data class NetworkRequestConfig(
    var networkDataSecurityConfig: NetworkDataSecurityConfig,
    val networkAuthorizationConfig: NetworkAuthorizationConfig,
    val shouldCacheConnection: Boolean,
    val domainConfig: DomainConfig
) {
    public companion object {
        @JvmStatic
        public fun defaultConfig(): NetworkRequestConfig = NetworkRequestConfig(
            NetworkDataSecurityConfig.defaultConfig(),
            NetworkAuthorizationConfig.defaultConfig(),
            true,
            DomainConfig.defaultConfig()
        )
    }
}
