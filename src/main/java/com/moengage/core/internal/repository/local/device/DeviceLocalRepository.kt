/*
 * Declares device-level storage: push tokens and service, ad-id and device-id tracking state,
 * install and registration flags, app version, SDK status, and several timestamps. Most values
 * have a get and store pair. CoreRepository exposes every member directly through delegation.
 */
package com.moengage.core.internal.repository.local.device

import android.content.Context
import com.moengage.core.internal.data.getDeviceInfo
import com.moengage.core.internal.exception.CryptographyFailedException
import com.moengage.core.internal.exception.SecurityModuleMissingException
import com.moengage.core.internal.model.DeviceIdentifierPreference
import com.moengage.core.internal.model.DevicePreferences
import com.moengage.core.internal.model.PushTokens
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.SdkStatus
import com.moengage.core.internal.model.data.DeviceInfo
import com.moengage.core.internal.model.database.DataAccessor
import com.moengage.core.internal.model.database.entity.InboxEntity
import com.moengage.core.internal.repository.local.MarshallingHelper
import com.moengage.core.internal.storage.database.DbAdapter
import com.moengage.core.internal.utils.androidIdPreferenceFromJson
import com.moengage.core.internal.utils.androidIdPreferenceToJson
import com.moengage.core.internal.utils.defaultJsonSerializer
import java.util.UUID
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.encodeToJsonElement
import org.json.JSONObject

/**
 * Local storage of the SDK instance; see DeviceLocalRepositoryImpl.
 */
internal interface DeviceLocalRepository {
    /**
     * Clears what storePushToken wrote.
     */
    fun clearPushTokens()
    /**
     * The status is an Int, stored by storeAdTrackingStatus.
     */
    fun getAdTrackingStatus(): Int
    /**
     * Pairs with storeAppVersionCode.
     */
    fun getAppVersionCode(): Int
    /**
     * Reflects the ad-id and Android-id tracking states stored separately below.
     */
    fun getDeviceIdentifierTrackingState(): DeviceIdentifierPreference
    /**
     * Takes its own SdkInstance argument even though the implementation is built with one.
     */
    fun getDeviceInfo(sdkInstance: SdkInstance): DeviceInfo
    /**
     * Returns the stored device preferences as one object.
     */
    fun getDevicePreferences(): DevicePreferences
    /**
     * Non-null String, unlike several user-side ids.
     */
    fun getDeviceUniqueId(): String
    /**
     * Non-null String; pairs with storeGaid.
     */
    fun getGaid(): String
    /**
     * Pairs with storeInstallStatus.
     */
    fun getInstallStatus(): Boolean
    /**
     * Stored through storeLastInAppShownTime in milliseconds.
     */
    fun getLastInAppShownTime(): Long
    /**
     * Stored through storeNotificationPermissionTrackedTime in milliseconds.
     */
    fun getNotificationPermissionTrackedTime(): Long
    /**
     * Pairs with storePushService.
     */
    fun getPushService(): String
    /**
     * Returns the tokens stored by key through storePushToken.
     */
    fun getPushTokens(): PushTokens
    /**
     * Pairs with storeSdkStatus.
     */
    fun getSdkStatus(): SdkStatus
    /**
     * Stored through storeVerificationRegistrationTime in milliseconds.
     */
    fun getVerificationRegistrationTime(): Long
    /**
     * Pairs with storeDeviceRegistrationState.
     */
    fun isDeviceRegistered(): Boolean
    /**
     * Pairs with storeIsDeviceRegisteredForVerification.
     */
    fun isDeviceRegisteredForVerification(): Boolean
    /**
     * One of the two states behind getDeviceIdentifierTrackingState.
     */
    fun storeAdIdTrackingState(enabled: Boolean)
    /**
     * Stores the Int status read by getAdTrackingStatus.
     */
    fun storeAdTrackingStatus(adStatus: Int)
    /**
     * The other state behind getDeviceIdentifierTrackingState.
     */
    fun storeAndroidIdTrackingState(enabled: Boolean)
    /**
     * Stores the value read by getAppVersionCode.
     */
    fun storeAppVersionCode(versionCode: Int)
    /**
     * Stores the flag read by isDeviceRegistered.
     */
    fun storeDeviceRegistrationState(deviceRegistered: Boolean)
    /**
     * Stores the value read by getGaid.
     */
    fun storeGaid(gaid: String)
    /**
     * Stores the flag read by getInstallStatus.
     */
    fun storeInstallStatus(isInstalled: Boolean)
    /**
     * Stores the flag read by isDeviceRegisteredForVerification.
     */
    fun storeIsDeviceRegisteredForVerification(isRegistered: Boolean)
    /**
     * Time is expected in milliseconds.
     */
    fun storeLastInAppShownTime(timeInMillis: Long)
    /**
     * Time is expected in milliseconds.
     */
    fun storeNotificationPermissionTrackedTime(trackedTimeInMillis: Long)
    @Throws(CryptographyFailedException::class, SecurityModuleMissingException::class) fun storePushCampaign(inboxEntity: InboxEntity): Long
    /**
     * Stores the value read by getPushService.
     */
    fun storePushService(pushService: String)
    /**
     * Each token is stored under its own key, so different keys keep separate tokens.
     */
    fun storePushToken(key: String, token: String)
    /**
     * Stores the status read by getSdkStatus.
     */
    fun storeSdkStatus(status: SdkStatus)
    /**
     * Time is expected in milliseconds.
     */
    fun storeVerificationRegistrationTime(timeInMillis: Long)
}
