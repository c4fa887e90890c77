/*
 * Helpers over tracked data. They give a value its data type and restore typed values from
 * strings. They check whether tracking is allowed and whether the user is identified. They gather
 * user identifiers and device facts through the instance's core repository. Device facts also come
 * from the platform's display metrics, telephony service and secure settings.
 */
package com.moengage.core.internal.data

import android.content.Context
import android.provider.Settings
import com.moengage.core.internal.model.Attribute
import com.moengage.core.internal.model.DataTypes
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.data.DeviceInfo
import com.moengage.core.internal.model.network.UserIdentifiers
import com.moengage.core.internal.state.isSdkEnabled
import com.moengage.core.internal.utils.coreRepository
import com.moengage.core.internal.utils.getDeviceModel
import com.moengage.core.internal.utils.getDeviceName
import com.moengage.core.internal.utils.getDeviceOsApiLevel
import com.moengage.core.internal.utils.getDeviceOsVersion
import com.moengage.core.internal.utils.getDeviceProduct
import com.moengage.core.internal.utils.deviceManufacturer
import com.moengage.core.internal.utils.getDisplayMetrics
import com.moengage.core.model.data.UserAttributeLevel
import java.util.Date

/** The backend's names of the SDK's attribute names that differ. */
internal val BACKEND_NAME_MAPPER: Map<String, String> = mapOf("USER_ATTRIBUTE_UNIQUE_ID" to "uid")

/**
 * Maps a value's runtime class to its stored type; anything unmatched, such as a Short or a list,
 * counts as STRING. Example: 5 gives INTEGER, 5L gives LONG, 5f gives FLOAT and a Date gives
 * ISO_STRING.
 */
internal fun Any.getDataType(): DataTypes = when (this) {
    is String -> DataTypes.STRING
    is Int -> DataTypes.INTEGER
    is Long -> DataTypes.LONG
    is Double -> DataTypes.DOUBLE
    is Float -> DataTypes.FLOAT
    is Boolean -> DataTypes.BOOLEAN
    is Date -> DataTypes.ISO_STRING
    else -> DataTypes.STRING
}

/** A stored string back as its type. */
internal fun getTypeCastedData(value: String, dataType: DataTypes): Any = when (dataType) {
    // Throws NumberFormatException when the text doesn't parse, as with "1.5" for INTEGER. STRING
    // and ISO_STRING fall to else and stay text.
    DataTypes.INTEGER -> value.toInt()
    DataTypes.LONG -> value.toLong()
    DataTypes.DOUBLE -> value.toDouble()
    DataTypes.FLOAT -> value.toFloat()
    // True only for "true" in any letter case; any other text gives false rather than an error.
    DataTypes.BOOLEAN -> value.toBoolean()
    else -> value
}

/** The SDK is enabled and the user has not opted out of data tracking. */
internal fun isDataTrackingEnabled(context: Context, sdkInstance: SdkInstance): Boolean =
    sdkInstance.isSdkEnabled() && !sdkInstance.coreRepository(context).getDevicePreferences().isDataTrackingOptedOut

/**
 * Only attributes at PROJECT level count.
 */
internal fun Attribute.isPortfolioLevelAttribute(): Boolean = attributeLevel == UserAttributeLevel.PROJECT

/** The app has given the user's identity. */
internal fun isUserIdentified(context: Context, sdkInstance: SdkInstance): Boolean =
    !sdkInstance.coreRepository(context).getUserIdentity().isNullOrEmpty()

/** Usage meta data is sent once per SDK version: while the version synced is older. */
internal fun shouldTrackUsageMetaData(syncVersion: Int, usageMetaDataVersion: Int): Boolean =
    syncVersion > usageMetaDataVersion

internal fun Context.getUserIdentifiers(sdkInstance: SdkInstance): UserIdentifiers {
    val repository = sdkInstance.coreRepository(this)
    return UserIdentifiers(repository.getUserAttributeUniqueId(), repository.getUserIdentity(), repository.getPreviousUserIdentity())
}

/** The device's facts; the Android id and advertising id only as the app allows them. */
internal fun Context.getDeviceInfo(sdkInstance: SdkInstance): DeviceInfo {
    val repository = sdkInstance.coreRepository(this)
    // The stored tracking state decides whether gaid, limited ad tracking and the Android id are
    // filled in; each is null when its switch is off. An empty stored gaid is also sent as null.
    val preference = repository.getDeviceIdentifierTrackingState()
    // May be null, which leaves density, width and height null.
    val metrics = getDisplayMetrics(this)
    // getSystemService returns null when the service isn't available, which leaves carrier null.
    // Carrier is read only with carrierTrackingEnabled.
    val telephony = getSystemService(android.telephony.TelephonyManager::class.java)
    return DeviceInfo(
        osVersion = getDeviceOsVersion(),
        osApiLevel = getDeviceOsApiLevel(),
        name = getDeviceName(),
        model = getDeviceModel(),
        product = getDeviceProduct(),
        manufacturer = deviceManufacturer(),
        carrier = if (sdkInstance.initConfig.trackingOptOut.carrierTrackingEnabled) telephony?.networkOperatorName else null,
        densityDpi = metrics?.densityDpi,
        width = metrics?.widthPixels,
        height = metrics?.heightPixels,
        gaid = if (preference.isGaidTrackingEnabled) repository.getGaid().ifEmpty { null } else null,
        isLimitedAdTracking = if (preference.isGaidTrackingEnabled) repository.getAdTrackingStatus() else null,
        androidId = if (preference.isAndroidIdTrackingEnabled) {
            // Settings.Secure.getString can return null when the setting is absent.
            Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        } else null
    )
}
