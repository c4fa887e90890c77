/*
 * Serializable choices of what the SDK tracks: carrier, device attributes, opted-out activities
 * and screen-name package filtering. By default carrier and device attribute tracking are on and
 * package filtering is off. Both lists come empty from MoEDefaultConfig.
 */
package com.moengage.core.config

import kotlinx.serialization.Serializable

@Serializable
public data class ScreenNameTrackingConfig(val isPackageFilteringEnabled: Boolean, val whitelistedPackages: Set<String>)

@Serializable
public data class TrackingOptOutConfig(
    val carrierTrackingEnabled: Boolean,
    val deviceAttributeTrackingEnabled: Boolean,
    val optedOutActivityNames: List<String>,
    val screenNameTrackingConfig: ScreenNameTrackingConfig
) {
    public companion object {
        @JvmStatic
        public fun defaultConfig(): TrackingOptOutConfig = TrackingOptOutConfig(
            true, true, MoEDefaultConfig.getTRACKING_CONFIG_DEFAULT_OPTED_OUT_ACTIVITIES(),
            ScreenNameTrackingConfig(false, MoEDefaultConfig.getTRACKING_CONFIG_WHITE_LISTED_PACKAGES())
        )
    }
}
