package com.moengage.core.internal.model.remoteconfig

/**
 * Remote configuration containing crash tracking configuration.
 *
 * @param status tracking enabled/disabled
 * @param cacheDuration cache duration for remote config
 */
data class CrashTrackerConfig(val status: Boolean, val cacheDuration: Long)
