/*
 * Fronts one instance's storage and backend calls. User, device and configuration storage come
 * from three Impl objects through Kotlin class delegation, so their members appear directly on
 * this class. Crash storage sits in a private field and only the wrapped methods reach it. Device
 * attributes, data points and batches are worked here on the DEVICE_ATTRIBUTES, DATAPOINTS and
 * BATCH_DATA tables through dbAdapter. Feature usage goes into preferences. syncReports and
 * syncLogs build requests from getBaseRequest and send them through RestClient.
 */
package com.moengage.core.internal.repository

import android.content.ContentValues
import android.content.Context
import com.moengage.core.internal.authentication.shouldEnableAuthenticationForRequest
import com.moengage.core.internal.model.DeviceAttribute
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.crashtracker.CrashData
import com.moengage.core.internal.model.data.BatchData
import com.moengage.core.internal.model.database.DataAccessor
import com.moengage.core.internal.model.database.QueryParams
import com.moengage.core.internal.model.database.WhereClause
import com.moengage.core.internal.model.database.entity.CrashDataEntity
import com.moengage.core.internal.model.database.entity.DataPointEntity
import com.moengage.core.internal.model.database.entity.DeviceAttributeEntity
import com.moengage.core.internal.model.database.entity.SyncedCrashEntity
import com.moengage.core.internal.model.logging.RemoteLog
import com.moengage.core.internal.model.network.ReportAddResponse
import com.moengage.core.internal.repository.local.CrashTrackerLocalRepository
import com.moengage.core.internal.repository.local.CrashTrackerLocalRepositoryImpl
import com.moengage.core.internal.repository.local.configuration.ConfigurationLocalRepository
import com.moengage.core.internal.repository.local.configuration.ConfigurationLocalRepositoryImpl
import com.moengage.core.internal.repository.local.device.DeviceLocalRepository
import com.moengage.core.internal.repository.local.device.DeviceLocalRepositoryImpl
import com.moengage.core.internal.repository.local.user.UserLocalRepository
import com.moengage.core.internal.repository.local.user.UserLocalRepositoryImpl
import com.moengage.core.internal.repository.remote.ResponseParser
import com.moengage.core.internal.repository.utils.ModelMapper
import com.moengage.core.internal.repository.utils.NetworkPayloadBuilder
import com.moengage.core.internal.rest.RequestType
import com.moengage.core.internal.rest.ResponseSuccess
import com.moengage.core.internal.rest.RestClient
import com.moengage.core.internal.storage.database.contract.BATCH_DATA_PROJECTION
import com.moengage.core.internal.storage.database.contract.DATAPOINTS_PROJECTION
import com.moengage.core.internal.storage.database.contract.DEVICE_ATTRIBUTES_PROJECTION
import com.moengage.core.internal.utils.AUTHENTICATION_HANDLER
import com.moengage.core.internal.authorization.AuthenticationHandler
import com.moengage.core.internal.utils.JsonObjectBuilder
import com.moengage.core.internal.utils.currentSeconds
import com.moengage.core.internal.utils.defaultJsonSerializer
import com.moengage.core.internal.utils.getBaseRequest
import com.moengage.core.internal.utils.getBaseRequestBuilder
import com.moengage.core.internal.utils.getBaseUriBuilder
import com.moengage.core.internal.utils.getRequestId
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.jsonObject

/**
 * Fronts an instance's local stores and the backend.
 */
internal class CoreRepository(
    private val context: Context,
    private val sdkInstance: SdkInstance,
    private val dataAccessor: DataAccessor
) : UserLocalRepository by UserLocalRepositoryImpl(context, dataAccessor, sdkInstance),
    DeviceLocalRepository by DeviceLocalRepositoryImpl(context, dataAccessor, sdkInstance),
    ConfigurationLocalRepository by ConfigurationLocalRepositoryImpl(dataAccessor, sdkInstance) {

    /**
     * Not delegated, so only the crash methods wrapped below are reachable from outside; the
     * others stay inside this class.
     */
    private val crashRepository: CrashTrackerLocalRepository = CrashTrackerLocalRepositoryImpl(context, dataAccessor, sdkInstance)
    /**
     * Read once at construction; every table operation below goes through this adapter.
     */
    private val dbAdapter = dataAccessor.dbAdapter
    private val modelMapper = ModelMapper(sdkInstance)
    private val payloadBuilder = NetworkPayloadBuilder()
    private val responseParser = ResponseParser()

    // Crashes
    fun saveCrashData(entity: CrashDataEntity): Boolean = crashRepository.saveCrashData(entity)
    /**
     * The stack trace is passed as the key that the crash store checks.
     */
    fun isCrashDataSaved(trace: String): Boolean = crashRepository.isCrashDataSaved(trace)
    /**
     * Forwards the count unchanged. saveSyncedCrashData stamps each crash with currentSeconds(),
     * and deleteSyncedCrashes rebuilds entities from id, trace, time and crashId before deleting.
     */
    fun getCrashData(count: Int): List<CrashData> = crashRepository.getCrashData(count)

    /** Remembers each crash as synced (by its trace), in seconds. */
    fun saveSyncedCrashData(crashes: List<CrashData>) =
        crashes.forEach { crashRepository.saveSyncedCrashData(SyncedCrashEntity(it.trace, currentSeconds())) }

    /** Removes the synced crashes from the pending ones. */
    fun deleteSyncedCrashes(crashes: List<CrashData>) =
        crashRepository.deleteCrashData(crashes.map { CrashDataEntity(it.id, it.trace, it.time, it.crashId) })

    // Feature usage
    fun saveFeatureUsageInfo(usage: Map<String, String>) = dataAccessor.preference.putString(
        "core_feature_usage", defaultJsonSerializer.encodeToString(MapSerializer(String.serializer(), String.serializer()), usage)
    )

    /**
     * Reads the JSON map that saveFeatureUsageInfo wrote under the same key. A missing key yields
     * emptyMap(). Stored text that is not a string-to-string JSON map makes decodeFromString throw
     * rather than return empty.
     */
    fun getFeatureUsageInfo(): Map<String, String> = dataAccessor.preference.getString("core_feature_usage", null)
        ?.let { defaultJsonSerializer.decodeFromString(MapSerializer(String.serializer(), String.serializer()), it) }
        ?: emptyMap()

    /**
     * Returns 0 until a version has been stored.
     */
    fun getUsageMetaDataSyncVersion(): Int = dataAccessor.preference.getInt("core_usage_meta_sync_version", 0)

    /**
     * Overwrites the single stored version; there is no history.
     */
    fun storeUsageMetaDataSyncVersion(version: Int) = dataAccessor.preference.putInt("core_usage_meta_sync_version", version)

    // Device attributes
    fun addOrUpdateDeviceAttribute(attribute: DeviceAttribute) {
        // Every attribute is stored with datatype "STRING" and the current time in millis.
        // sync_needed is set to 1 so getPendingDeviceAttributes returns it until
        // markDeviceAttributesSynced clears it.
        val values = ContentValues().apply {
            put("attribute_name", attribute.name)
            put("attribute_value", attribute.attrValue)
            put("attribute_datatype", "STRING")
            put("tracked_time", System.currentTimeMillis())
            put("sync_needed", 1)
        }
        // Matches on name alone, so each name has at most the one row this method keeps.
        val where = WhereClause("attribute_name = ?", arrayOf(attribute.name))
        // Upsert. For a new name "x" the update changes 0 rows and an insert follows. A second
        // call for "x" updates 1 row and skips the insert, replacing value and time and setting
        // sync_needed back to 1.
        if (dbAdapter.update("DEVICE_ATTRIBUTES", values, where) == 0) dbAdapter.insert("DEVICE_ATTRIBUTES", values)
    }

    /**
     * Takes only the first matching row and keeps just its name and value; null when no row
     * matches.
     */
    fun getDeviceAttributeByName(name: String): DeviceAttribute? =
        deviceAttributes(WhereClause("attribute_name = ?", arrayOf(name))).firstOrNull()
            ?.let { DeviceAttribute(it.attributeName, it.attributeValue) }

    /**
     * The flag is matched as the string "1" through the selection argument; rows with 0 are left
     * out.
     */
    fun getPendingDeviceAttributes(): List<DeviceAttributeEntity> = deviceAttributes(WhereClause("sync_needed = ?", arrayOf("1")))

    /**
     * Issues one update per attribute, matched by name, setting sync_needed to 0. An empty list
     * touches nothing.
     */
    fun markDeviceAttributesSynced(attributes: List<DeviceAttributeEntity>) = attributes.forEach {
        dbAdapter.update(
            "DEVICE_ATTRIBUTES", ContentValues().apply { put("sync_needed", 0) },
            WhereClause("attribute_name = ?", arrayOf(it.attributeName))
        )
    }

    /**
     * generateSequence yields the same cursor object on each moveToNext until it returns false.
     * Each row must therefore be mapped before the next advance, which the lazy map followed by
     * toList does. use closes the cursor, and a null cursor gives an empty list.
     */
    private fun deviceAttributes(where: WhereClause): List<DeviceAttributeEntity> =
        dbAdapter.query("DEVICE_ATTRIBUTES", QueryParams(DEVICE_ATTRIBUTES_PROJECTION, where))?.use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor else null }.map {
                // Column indexes follow DEVICE_ATTRIBUTES_PROJECTION order. Index 0 is skipped,
                // and 1 to 5 fill name, value, datatype, tracked time and the sync flag.
                DeviceAttributeEntity(it.getString(1), it.getString(2), it.getString(3), it.getLong(4), it.getInt(5))
            }.toList()
        } ?: emptyList()

    // Data points and batches
    fun addDataPoint(dataPoint: DataPointEntity): Long = dbAdapter.insert(
        "DATAPOINTS", ContentValues().apply {
            // gtime is the column getDataPoints sorts on.
            put("gtime", dataPoint.time)
            put("details", dataPoint.details)
        }
    )

    /**
     * Returns the oldest data points first by gtime, at most limit rows, reading columns 0 to 2 as
     * id, time and details. Empty when the query gives no cursor.
     */
    fun getDataPoints(limit: Int): List<DataPointEntity> =
        dbAdapter.query("DATAPOINTS", QueryParams(DATAPOINTS_PROJECTION, sortOrder = "gtime ASC", limit = limit))?.use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor else null }
                .map { DataPointEntity(it.getLong(0), it.getLong(1), it.getString(2)) }.toList()
        } ?: emptyList()

    /**
     * Deletes each row by its _id, one statement per data point.
     */
    fun deleteDataPoints(dataPoints: List<DataPointEntity>) =
        dataPoints.forEach { dbAdapter.delete("DATAPOINTS", WhereClause("_id = ?", arrayOf(it.id.toString()))) }

    /**
     * The batch is mapped to a stored entity first, and its payload, retry count and reason are
     * written as one row. The adapter's insert result is returned as is.
     */
    fun writeBatch(batch: BatchData): Long {
        val entity = modelMapper.batchDataToBatchEntity(batch)
        return dbAdapter.insert("BATCH_DATA", ContentValues().apply {
            put("batch_data", entity.payload)
            put("retry_count", entity.retryCount)
            put("retry_reason", entity.retryReason)
        })
    }

    /**
     * Batches come back in ascending _id order, at most limit of them. A null retry_reason in
     * column 3 becomes an empty string before mapping back to BatchData.
     */
    fun getBatches(limit: Int): List<BatchData> =
        dbAdapter.query("BATCH_DATA", QueryParams(BATCH_DATA_PROJECTION, sortOrder = "_id ASC", limit = limit))?.use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor else null }.map {
                modelMapper.batchEntityToBatchData(
                    com.moengage.core.internal.model.database.entity.BatchEntity(it.getLong(0), it.getString(1), it.getInt(2), it.getString(3) ?: "")
                )
            }.toList()
        } ?: emptyList()

    /**
     * Removes exactly the row whose _id matches the batch's id.
     */
    fun deleteBatch(batch: BatchData) = dbAdapter.delete("BATCH_DATA", WhereClause("_id = ?", arrayOf(batch.id.toString())))

    /**
     * Writes the in-memory count plus one. A batch read with retryCount 2 stores 3, and a second
     * call with the same object still stores 3, because the object is not updated.
     */
    fun updateBatchRetry(batch: BatchData, reason: String) = dbAdapter.update(
        "BATCH_DATA",
        ContentValues().apply {
            // Based on the caller's copy, not the row's current value.
            put("retry_count", batch.retryCount + 1)
            put("retry_reason", reason)
        },
        WhereClause("_id = ?", arrayOf(batch.id.toString()))
    )

    // Backend
    /** Sends one batch to the report API. */
    fun syncReports(batch: BatchData): ReportAddResponse {
        // Supplies the default parameters and network encryption key used by both sync calls.
        val baseRequest = context.getBaseRequest(sdkInstance)
        // Combines the batch payload with the base request's default params.
        val payload = payloadBuilder.buildReportAddPayload(batch.payload, JsonObjectBuilder(baseRequest.defaultParams))
        // The report path ends in the app id from the init config.
        val uri = getBaseUriBuilder(sdkInstance).appendEncodedPath("v2/sdk/report/${sdkInstance.initConfig.appId}").build()
        // Unlike syncLogs, this request carries the authentication handler as an interceptor, the
        // authentication flag from shouldEnableAuthenticationForRequest, and a fresh
        // MOE-REQUEST-ID header.
        val request = getBaseRequestBuilder(
            uri, RequestType.POST, sdkInstance, baseRequest.networkDataEncryptionKey, interceptorRequestHandlers(),
            shouldEnableAuthenticationForRequest(context, sdkInstance, true)
        ).addHeader("MOE-REQUEST-ID", getRequestId())
            .addBody(defaultJsonSerializer.encodeToJsonElement(
                com.moengage.core.internal.model.network.data.ReportAddPayload.serializer(), payload
            ).jsonObject)
            .build()
        // Whatever the chain returns, success or failure, is handed to the parser.
        return responseParser.parseReportAddResponse(RestClient(request, sdkInstance).executeRequest())
    }

    /** Uploads logs to the log API; true when accepted. */
    fun syncLogs(logs: List<RemoteLog>): Boolean {
        // Builds the same base request as syncReports but passes null as the second payload
        // argument.
        val baseRequest = context.getBaseRequest(sdkInstance)
        val payload = payloadBuilder.buildLogRequestPayload(logs, null, JsonObjectBuilder(baseRequest.defaultParams))
        val uri = getBaseUriBuilder(sdkInstance).appendEncodedPath("v1/sdklogs/${sdkInstance.initConfig.appId}").build()
        // An empty interceptor map and no authentication flag, so no authentication handler runs
        // on this call.
        val request = getBaseRequestBuilder(uri, RequestType.POST, sdkInstance, baseRequest.networkDataEncryptionKey, emptyMap())
            .addBody(defaultJsonSerializer.encodeToJsonElement(
                com.moengage.core.internal.model.network.logger.LogRequestPayload.serializer(), payload
            ).jsonObject)
            .build()
        // Only ResponseSuccess counts as accepted; every ResponseFailure, including -100, returns
        // false.
        return RestClient(request, sdkInstance).executeRequest() is ResponseSuccess
    }

    /**
     * The authentication handler instance for this SDK instance, keyed by AUTHENTICATION_HANDLER.
     */
    private fun interceptorRequestHandlers() = mapOf(AUTHENTICATION_HANDLER to AuthenticationHandler.getInstance(sdkInstance))
}
