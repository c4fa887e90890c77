package co.ab180.airbridge.internal.installreferrer

import co.ab180.airbridge.internal.network.model.AppInfo
import co.ab180.airbridge.internal.network.model.DeviceInfo

/**
 * Builds the device and app blocks and the install-referrer part of an event.
 */
internal interface Scrapper {
    val sdkVersion: String
    suspend fun getSdkSignature(): String
    suspend fun getDeviceUUID(): String
    suspend fun getAppInfo(): AppInfo
    fun reset()
    suspend fun createEventBodyPart(isInstallReferrerTrackingEnabled: Boolean, getSessionId: String?): EventBodyPart
    suspend fun createDeviceInfo(
        isLocationCollectionEnabled: Boolean,
        deviceInfoFormDto: Map<String, String>,
        clientInfoMapDto: Map<String, Any?>,
    ): DeviceInfo
}
