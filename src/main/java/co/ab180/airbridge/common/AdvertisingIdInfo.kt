/*
 * Immutable value pairing a nullable advertising id with its limit-ad-tracking flag.
 */
package co.ab180.airbridge.common

data class AdvertisingIdInfo(val id: String?, val isLimitAdTrackingEnabled: Boolean)
