/*
 * Holds a serializable custom base domain; defaultConfig builds a new instance with an empty
 * domain on each call, and equality compares the domain string.
 */
package com.moengage.core.config

import kotlinx.serialization.Serializable

@Serializable
public data class DomainConfig(
    val customBaseDomain: String
) {

    public companion object {

        /**
         * The default config with empty domain.
         */
        @JvmStatic
        public fun defaultConfig(): DomainConfig {
            return DomainConfig("")
        }
    }
}
