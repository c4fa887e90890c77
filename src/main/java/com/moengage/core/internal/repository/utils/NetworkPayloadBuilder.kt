/*
 * Builds the request body models for device authorization, device add, report add and remote log
 * requests from the SDK's stored and collected data. The class keeps no state, so each method
 * reads only its arguments and can be called independently. Query parameters arrive either as a
 * finished JsonObject or as a JsonObjectBuilder that the method builds at the end.
 */
package com.moengage.core.internal.repository.utils

import com.moengage.core.internal.exception.CryptographyFailedException
import com.moengage.core.internal.exception.SecurityModuleMissingException
import com.moengage.core.internal.model.data.DeviceInfo
import com.moengage.core.internal.model.data.ReportPayload
import com.moengage.core.internal.model.logging.RemoteLog
import com.moengage.core.internal.model.network.data.DeviceDataPayload
import com.moengage.core.internal.model.network.data.DeviceMeta
import com.moengage.core.internal.model.network.data.ReportAddPayload
import com.moengage.core.internal.model.network.logger.LogRequestField
import com.moengage.core.internal.model.network.logger.LogRequestLakeField
import com.moengage.core.internal.model.network.logger.LogRequestPayload
import com.moengage.core.internal.model.network.security.DeviceAuthorizationPayload
import com.moengage.core.internal.utils.JsonObjectBuilder
import com.moengage.core.internal.utils.convertToJsonElement
import com.moengage.core.internal.utils.getEncryptedAuthorizationBody
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal class NetworkPayloadBuilder {
    @Throws(CryptographyFailedException::class, SecurityModuleMissingException::class)
    internal fun buildAuthorizeDevicePayload(workspaceId: String): DeviceAuthorizationPayload {
        // The body holds the workspace id under app_key and is passed to
        // getEncryptedAuthorizationBody, whose cryptography or missing security module failures
        // are the exceptions declared above.
        val json = buildJsonObject {
            put("app_key", workspaceId)
        }
        return DeviceAuthorizationPayload(getEncryptedAuthorizationBody(requestBody = json))
    }

    internal fun buildDevicePayload(
        info: DeviceInfo?,
        deviceMeta: DeviceMeta,
        queryParams: JsonObject
    ): DeviceDataPayload {
        // A null info leaves every device field null while deviceMeta and queryParams are still
        // sent; the GAID opt-out flag is taken from isLimitedAdTracking.
        return DeviceDataPayload(
            osVersion = info?.osVersion,
            osApiLevel = info?.osApiLevel,
            name = info?.name,
            model = info?.model,
            product = info?.product,
            manufacturer = info?.manufacturer,
            carrier = info?.carrier,
            densityDpi = info?.densityDpi,
            width = info?.width,
            height = info?.height,
            gaid = info?.gaid,
            isGaidOptedOut = info?.isLimitedAdTracking,
            androidId = info?.androidId,
            deviceMeta = deviceMeta,
            queryParams = queryParams
        )
    }

    internal fun buildReportAddPayload(
        batchPayload: ReportPayload,
        queryParams: JsonObjectBuilder
    ): ReportAddPayload {
        // A batch without meta cannot be sent: the method throws IllegalStateException before the
        // query parameters are built.
        val deviceMeta = batchPayload.meta
            ?: throw IllegalStateException("Batch meta data cannot be null")

        return ReportAddPayload(
            viewsCount = batchPayload.viewsCount,
            viewsInfo = batchPayload.viewsInfo,
            deviceMeta = deviceMeta,
            identifiers = batchPayload.identifiers,
            device = batchPayload.device,
            queryParams = queryParams.build()
        )
    }

    internal fun buildLogRequestPayload(
        logs: List<RemoteLog>,
        pushBaseInstanceId: String? = null,
        queryParams: JsonObjectBuilder
    ): LogRequestPayload {
        // Each RemoteLog becomes one LogRequestField; an empty logData map yields null rather than
        // an empty list, while logData of a to 1 and b to x becomes a list of two maps, one per
        // key, with each value converted by convertToJsonElement.
        val logRequestFields = logs.map { log ->
            val logData = log.remoteMessage.logData
            // each log data entry becomes its own single-entry map
            val customData = if (logData.isEmpty()) null else
                buildList<Map<String, JsonElement>> {
                    for (data in logData) {
                        add(mapOf(data.key to convertToJsonElement(data.value)))
                    }
                }
            LogRequestField(
                logType = log.logType,
                sentTime = log.time,
                lakeFields = LogRequestLakeField(
                    message = log.remoteMessage.message,
                    logData = customData,
                    trace = log.remoteMessage.errorString?.takeIf { it.isNotBlank() }
                )
            )
        }
        // When a push base instance id is given it is added to the query parameters under
        // session-id before they are built; otherwise the builder is built as it is.
        val parameters = if (pushBaseInstanceId == null) queryParams.build() else
            queryParams.putString("session-id", pushBaseInstanceId)
                .build()
        return LogRequestPayload(logRequestFields, parameters)
    }
}
