package co.ab180.airbridge.internal.network.model

/**
 * The device block of an event.
 */
internal data class DeviceInfo(
    val deviceUUID: String,
    val limitAdTrackingEnabled: Boolean,
    val sdkVersion: String,
    val gaid: String?,
    val gaidEnabled: Boolean?,
    val iOSAdvertisingId: String?,
    val iOSAdvertisingIdEnabled: Boolean?,
    val installReferrerId: String?,
    val installReferrerTimestamp: Int?,
    val modelName: String,
    val manufacturer: String,
    val sdkName: String,
    val osVersion: String,
    val osName: String,
    val timeZone: String,
    val displayLanguage: String,
    val appVersion: String,
    val deviceInfoNetwork: String,
    val screenInfo: ScreenInfo,
    val carrierInfo: NetworkInfo,
    val location: LocationInfo?,
    val deviceInfoForm: Map<String, String>?,
    val clientInfo: Map<String, Any?>
)
