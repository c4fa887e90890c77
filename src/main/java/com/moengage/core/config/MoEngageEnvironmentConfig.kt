/*
 * Serializable wrapper of the environment the SDK targets; defaultConfig picks
 * MoEngageEnvironment.DEFAULT.
 */
package com.moengage.core.config

import com.moengage.core.model.environment.MoEngageEnvironment
import kotlinx.serialization.Serializable

@Serializable
public data class MoEngageEnvironmentConfig(val environment: MoEngageEnvironment) {
    public companion object {
        @JvmStatic
        public fun defaultConfig(): MoEngageEnvironmentConfig = MoEngageEnvironmentConfig(MoEngageEnvironment.DEFAULT)
    }
}
