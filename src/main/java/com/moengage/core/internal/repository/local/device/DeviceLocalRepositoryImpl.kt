/*
 * Stores and reads device-level state for one SDK instance. Nearly every method maps to a single
 * key in the preference store reached through the DataAccessor, and reads return a fixed default
 * such as 0, false, an empty string or "FCM" when the key has never been written. Push campaigns
 * are the exception: MarshallingHelper turns an InboxEntity into content values, and the DbAdapter
 * inserts them into the "MESSAGES" table. The device unique id is created on first request and
 * reused after that. Reads and writes of push tokens share tokenLock, and structured values such
 * as SDK status and the Android id preference are kept as JSON strings.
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

internal class DeviceLocalRepositoryImpl(
    private val context: Context,
    private val dataAccessor: DataAccessor,
    private val sdkInstance: SdkInstance
) : DeviceLocalRepository {

    private val tag = "Core_DeviceLocalRepositoryImpl"
    private val marshallingHelper = MarshallingHelper(context, sdkInstance)
    private val dbAdapter: DbAdapter = dataAccessor.dbAdapter
    /**
     * Monitor shared by getPushTokens and storePushToken, so the pair read in getPushTokens can't
     * interleave with a token write.
     */
    private val tokenLock = Any()

    /**
     * Removes the two keys that getPushTokens reads, so afterwards both tokens come back as empty
     * strings.
     */
    override fun clearPushTokens() {
        dataAccessor.preference.removeKey("registration_id")
        dataAccessor.preference.removeKey("mi_push_token")
    }

    /**
     * Returns 0 when no status has been stored through storeAdTrackingStatus.
     */
    override fun getAdTrackingStatus(): Int {
        return dataAccessor.preference.getInt("PREF_KEY_MOE_ISLAT", 0)
    }

    override fun getAppVersionCode(): Int {
        return dataAccessor.preference.getInt("appVersion", 0)
    }

    /**
     * A missing or empty JSON string leaves Android id tracking off, and the GAID flag defaults to
     * false, so a fresh install reports both as disabled.
     */
    override fun getDeviceIdentifierTrackingState(): DeviceIdentifierPreference {
        val androidIdPreferenceJson = dataAccessor.preference
            .getString("device_identifier_tracking_preference", null)
        var androidIdEnabled = false
        if (!androidIdPreferenceJson.isNullOrEmpty()) {
            androidIdEnabled = JSONObject(androidIdPreferenceJson).androidIdPreferenceFromJson()
        }

        return DeviceIdentifierPreference(
            androidIdEnabled,
            dataAccessor.preference.getBoolean("is_gaid_tracking_enabled", false)
        )
    }

    /**
     * Uses the instance passed in rather than the one given to the constructor.
     */
    override fun getDeviceInfo(sdkInstance: SdkInstance): DeviceInfo {
        return context.getDeviceInfo(sdkInstance)
    }

    override fun getDevicePreferences(): DevicePreferences {
        return DevicePreferences(
            dataAccessor.preference.getBoolean("data_tracking_opt_out", false)
        )
    }

    /**
     * Reads without locking first, so once the id exists, callers never contend. The lock here is
     * the repository itself, not tokenLock. Example: two threads both see null, the first one
     * inside the lock stores a random UUID, and the second re-reads it and returns the same value.
     */
    override fun getDeviceUniqueId(): String {
        val deviceId = dataAccessor.preference.getString("core_device_unique_id", null)
        if (deviceId != null) {
            return deviceId
        }
        return synchronized(this) {
            // re-check under the lock so that only one id is ever generated
            dataAccessor.preference.getString("core_device_unique_id", null)
                ?: UUID.randomUUID().toString().also { newDeviceId ->
                    dataAccessor.preference.putString("core_device_unique_id", newDeviceId)
                }
        }
    }

    override fun getGaid(): String {
        // An unset GAID comes back as "", never null.
        return dataAccessor.preference.getString("PREF_KEY_MOE_GAID", "") ?: ""
    }

    override fun getInstallStatus(): Boolean {
        return dataAccessor.preference.getBoolean("pref_installed", false)
    }

    override fun getLastInAppShownTime(): Long {
        return dataAccessor.preference.getLong("MOE_LAST_IN_APP_SHOWN_TIME", 0)
    }

    override fun getNotificationPermissionTrackedTime(): Long {
        return dataAccessor.preference.getLong("notification_permission_tracked_time", 0)
    }

    /**
     * Falls back to "FCM" both when the key is absent and when the stored value is null.
     */
    override fun getPushService(): String {
        return dataAccessor.preference.getString(
            "push_service",
            "FCM"
        ) ?: "FCM"
    }

    /**
     * Both keys are read inside one critical section, so a concurrent storePushToken lands either
     * before or after the pair, not between the two reads.
     */
    override fun getPushTokens(): PushTokens = synchronized(tokenLock) {
        PushTokens(
            dataAccessor.preference.getString("registration_id", "") ?: "",
            dataAccessor.preference.getString("mi_push_token", "") ?: ""
        )
    }

    /**
     * With no stored status, the SDK is reported as enabled through SdkStatus(true). Stored text
     * must be JSON written by storeSdkStatus to decode back into SdkStatus.
     */
    override fun getSdkStatus(): SdkStatus {
        val statusString = dataAccessor.preference.getString("feature_status", null)
        if (statusString != null) {
            val data: SdkStatus? =
                defaultJsonSerializer.decodeFromString<SdkStatus>(statusString)
            if (data != null) {
                return data
            }
        }
        // Default taken when "feature_status" was never written.
        return SdkStatus(true)
    }

    override fun getVerificationRegistrationTime(): Long {
        return dataAccessor.preference.getLong("verfication_registration_time", 0)
    }

    override fun isDeviceRegistered(): Boolean {
        return dataAccessor.preference.getBoolean("is_device_registered", false)
    }

    override fun isDeviceRegisteredForVerification(): Boolean {
        return dataAccessor.preference.getBoolean("has_registered_for_verification", false)
    }

    override fun storeAdIdTrackingState(enabled: Boolean) {
        dataAccessor.preference.putBoolean("is_gaid_tracking_enabled", enabled)
    }

    override fun storeAdTrackingStatus(adStatus: Int) {
        dataAccessor.preference.putInt("PREF_KEY_MOE_ISLAT", adStatus)
    }

    /**
     * Stored as a JSON string built by androidIdPreferenceToJson, the form
     * getDeviceIdentifierTrackingState parses back with androidIdPreferenceFromJson.
     */
    override fun storeAndroidIdTrackingState(enabled: Boolean) {
        dataAccessor.preference.putString(
            "device_identifier_tracking_preference",
            enabled.androidIdPreferenceToJson().toString()
        )
    }

    override fun storeAppVersionCode(versionCode: Int) {
        dataAccessor.preference.putInt("appVersion", versionCode)
    }

    override fun storeDeviceRegistrationState(deviceRegistered: Boolean) {
        dataAccessor.preference.putBoolean("is_device_registered", deviceRegistered)
    }

    override fun storeGaid(gaid: String) {
        dataAccessor.preference.putString("PREF_KEY_MOE_GAID", gaid)
    }

    override fun storeInstallStatus(isInstalled: Boolean) {
        dataAccessor.preference.putBoolean("pref_installed", isInstalled)
    }

    override fun storeIsDeviceRegisteredForVerification(isRegistered: Boolean) {
        dataAccessor.preference.putBoolean("has_registered_for_verification", isRegistered)
    }

    override fun storeLastInAppShownTime(timeInMillis: Long) {
        dataAccessor.preference.putLong("MOE_LAST_IN_APP_SHOWN_TIME", timeInMillis)
    }

    /**
     * Any failure while writing is logged at level 1 and swallowed, so the caller never learns the
     * time was not saved.
     */
    override fun storeNotificationPermissionTrackedTime(trackedTimeInMillis: Long) {
        try {
            dataAccessor.preference.putLong(
                "notification_permission_tracked_time",
                trackedTimeInMillis
            )
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(
                1,
                throwable
            ) {
                "$tag storeNotificationPermissionTrackedTime() : "
            }
        }
    }

    /**
     * Returns whatever the DbAdapter insert yields for the new "MESSAGES" row. Cryptography or
     * missing-security-module failures during marshalling propagate to the caller as declared.
     */
    @Throws(CryptographyFailedException::class, SecurityModuleMissingException::class)
    override fun storePushCampaign(inboxEntity: InboxEntity): Long {
        return dbAdapter.insert(
            "MESSAGES",
            marshallingHelper.contentValuesFromInboxData(inboxEntity)
        )
    }

    override fun storePushService(pushService: String) {
        dataAccessor.preference.putString("push_service", pushService)
    }

    /**
     * getPushTokens reads only "registration_id" and "mi_push_token", so a token stored under any
     * other key is not returned there.
     */
    override fun storePushToken(key: String, token: String) {
        synchronized(tokenLock) {
            dataAccessor.preference.putString(key, token)
        }
    }

    /**
     * Encodes the status to a JSON object string under the same key getSdkStatus decodes from.
     */
    override fun storeSdkStatus(status: SdkStatus) {
        dataAccessor.preference.putString(
            "feature_status",
            (defaultJsonSerializer.encodeToJsonElement(status) as JsonObject).toString()
        )
    }

    /**
     * Shares its key string with getVerificationRegistrationTime, so the two must be kept
     * identical for the stored time to be found.
     */
    override fun storeVerificationRegistrationTime(timeInMillis: Long) {
        dataAccessor.preference.putLong("verfication_registration_time", timeInMillis)
    }
}
