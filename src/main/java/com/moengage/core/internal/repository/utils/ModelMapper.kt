/*
 * Maps between stored entities, network response models and the public result models used by the
 * registration and deletion flows. Batches are stored with their payload serialized to a string by
 * batchSerializer and decoded back on read, while device attributes are stored as strings and
 * re-typed on read from their saved data type name. Registration, unregistration and deletion
 * results are tagged with the account metadata of the sdkInstance passed to the constructor, which
 * is the mapper's only state.
 */
package com.moengage.core.internal.repository.utils

import com.moengage.core.internal.data.getTypeCastedData
import com.moengage.core.internal.data.reports.batchSerializer
import com.moengage.core.internal.model.DataTypes
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.data.BatchData
import com.moengage.core.internal.model.data.DeviceAttributeDataPoint
import com.moengage.core.internal.model.data.DeviceAttributeType
import com.moengage.core.internal.model.data.ReportPayload
import com.moengage.core.internal.model.database.entity.BatchEntity
import com.moengage.core.internal.model.database.entity.DeviceAttributeEntity
import com.moengage.core.internal.model.network.DeleteUserResponse
import com.moengage.core.internal.model.network.registeration.UserRegistrationResponse
import com.moengage.core.internal.utils.CoreUtils
import com.moengage.core.model.user.deletion.UserDeletionData
import com.moengage.core.model.user.registration.RegistrationData
import com.moengage.core.model.user.registration.RegistrationResult
import com.moengage.core.model.user.registration.RegistrationState

internal class ModelMapper(val sdkInstance: SdkInstance) {

    /**
     * The payload is encoded with ReportPayload's serializer and batchEntityToBatchData decodes it
     * with the same one, so both must keep the same serializer and payload format for stored
     * batches to read back.
     */
    fun batchDataToBatchEntity(batchData: BatchData): BatchEntity {
        return BatchEntity(
            id = batchData.id,
            payload = batchSerializer.encodeToString(
                ReportPayload.serializer(),
                batchData.payload
            ),
            retryCount = batchData.retryCount,
            retryReason = batchData.retryReason
        )
    }

    fun batchEntityToBatchData(batchEntity: BatchEntity): BatchData {
        return BatchData(
            id = batchEntity.id,
            payload = batchSerializer.decodeFromString(
                ReportPayload.serializer(),
                batchEntity.payload
            ),
            retryCount = batchEntity.retryCount,
            retryReason = batchEntity.retryReason
        )
    }

    /**
     * The stored type string goes through DataTypes.valueOf, so it must equal a constant name or
     * the call throws; the value string is re-typed by getTypeCastedData for that type, and only
     * an ISO_STRING type marks the attribute as DATE_TIME, every other type leaving attributeType
     * null.
     */
    fun deviceAttributeEntityToDataPoint(deviceAttributeEntity: DeviceAttributeEntity): DeviceAttributeDataPoint {
        return DeviceAttributeDataPoint(
            attributeName = deviceAttributeEntity.attributeName,
            attributeValue = getTypeCastedData(
                deviceAttributeEntity.attributeValue,
                dataType = DataTypes.valueOf(deviceAttributeEntity.attributeDataType)
            ),
            attributeType = if (deviceAttributeEntity.attributeDataType == DataTypes.ISO_STRING.toString())
                DeviceAttributeType.DATE_TIME else null,
            attributeDataType = DataTypes.valueOf(deviceAttributeEntity.attributeDataType),
            trackedTime = deviceAttributeEntity.trackedTime
        )
    }

    /**
     * The value and data type are saved in their toString forms, which
     * deviceAttributeEntityToDataPoint later parses, and syncNeeded is stored as given.
     */
    fun deviceAttributeDataPointToEntity(
        deviceAttributeDataPoint: DeviceAttributeDataPoint, syncNeeded: Int
    ): DeviceAttributeEntity {
        return DeviceAttributeEntity(
            attributeName = deviceAttributeDataPoint.attributeName,
            attributeValue = deviceAttributeDataPoint.attributeValue.toString(),
            attributeDataType = deviceAttributeDataPoint.attributeDataType.toString(),
            trackedTime = deviceAttributeDataPoint.trackedTime,
            syncNeeded = syncNeeded
        )
    }

    fun userRegistrationResponseToRegistrationData(response: UserRegistrationResponse): RegistrationData {
        var updatedState: RegistrationState
        var result: RegistrationResult
        // isSuccess is tested before the code, so 403 only counts on failure: a failed response
        // with code 403 gives INVALID_DATA, while one with code 500 gives UNREGISTERED, both with
        // FAILURE.
        when {
            response.isSuccess -> {
                updatedState = RegistrationState.REGISTERED
                result = RegistrationResult.SUCCESS
            }
            response.responseCode == 403 -> {
                updatedState = RegistrationState.INVALID_DATA
                result = RegistrationResult.FAILURE
            }
            else -> {
                updatedState = RegistrationState.UNREGISTERED
                result = RegistrationResult.FAILURE
            }
        }
        return RegistrationData(
            accountMeta = CoreUtils.accountMetaForInstance(sdkInstance),
            registrationType = response.registrationType,
            updatedState = updatedState,
            result = result
        )
    }

    fun userUnregistrationResponseToRegistrationData(response: UserRegistrationResponse): RegistrationData {
        var updatedState: RegistrationState
        var result: RegistrationResult
        // Mirrors the registration mapping with the states swapped: success gives UNREGISTERED, a
        // 403 failure INVALID_DATA and any other failure REGISTERED.
        when {
            response.isSuccess -> {
                updatedState = RegistrationState.UNREGISTERED
                result = RegistrationResult.SUCCESS
            }
            response.responseCode == 403 -> {
                updatedState = RegistrationState.INVALID_DATA
                result = RegistrationResult.FAILURE
            }
            else -> {
                updatedState = RegistrationState.REGISTERED
                result = RegistrationResult.FAILURE
            }
        }
        return RegistrationData(
            accountMeta = CoreUtils.accountMetaForInstance(sdkInstance),
            registrationType = response.registrationType,
            updatedState = updatedState,
            result = result
        )
    }

    /**
     * Only the success flag is carried over; the response's message and code are dropped.
     */
    fun deleteUserResponseToUserDeletionData(response: DeleteUserResponse): UserDeletionData {
        return UserDeletionData(
            accountMeta = CoreUtils.accountMetaForInstance(sdkInstance),
            successfullyDeleted = response.isSuccess
        )
    }
}
