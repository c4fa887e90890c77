/*
 * Serializable log settings; the default logs up to INFO and has isEnabledForReleaseBuild false.
 */
package com.moengage.core.config

import com.moengage.core.LogLevel
import kotlinx.serialization.Serializable

@Serializable
public data class LogConfig(val level: Int, val isEnabledForReleaseBuild: Boolean) {
    public companion object {
        @JvmStatic
        public fun defaultConfig(): LogConfig = LogConfig(LogLevel.INFO, false)
    }
}
