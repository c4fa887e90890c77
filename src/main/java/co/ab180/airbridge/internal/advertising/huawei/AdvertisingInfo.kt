/*
 * Holds the advertising identifier, which may be null, and the limit-ad-tracking flag.
 */
package co.ab180.airbridge.internal.advertising.huawei

data class AdvertisingInfo(
    val id: String?,
    val limitAdTrackingEnabled: Boolean
)
