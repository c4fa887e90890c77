/*
 * Turns an instance's pending data points and device attributes into stored report batches, then
 * sends them, deleting each batch the server accepts. batchData runs under one lock shared by
 * every instance and writes through the core repository. syncData reads the batches back and stops
 * at the first rejection. createBatchAndAsyncServerSync queues both, batching first, as one job on
 * the instance's task handler.
 */
package com.moengage.core.internal.data.reports

import android.content.Context
import com.moengage.analytics.internal.SessionHandler
import com.moengage.core.internal.authorization.AuthenticationHandler
import com.moengage.core.internal.campaignscore.CampaignsCoreManager
import com.moengage.core.internal.executor.Job
import com.moengage.core.internal.featureusage.FeaturesUsageTracker
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.data.BatchData
import com.moengage.core.internal.model.analytics.isNotEmpty
import com.moengage.core.internal.model.analytics.mapToBatchSource
import com.moengage.core.internal.model.data.BatchIdentifiers
import com.moengage.core.internal.model.data.BatchSession
import com.moengage.core.internal.model.data.Device
import com.moengage.core.internal.model.data.ReportPayload
import com.moengage.core.internal.model.data.ReportSyncMeta
import com.moengage.core.internal.model.data.ViewInfo
import com.moengage.core.internal.repository.utils.ModelMapper
import com.moengage.core.internal.utils.CoreUtils
import com.moengage.core.internal.utils.coreRepository
import com.moengage.core.internal.utils.currentMillis
import com.moengage.core.internal.utils.isoString
import java.util.UUID
import kotlinx.serialization.json.Json

/** The JSON of stored batches and data points. */
internal val batchSerializer = Json {
    // Decoding skips unknown keys. Encoding leaves out defaults and nulls, and with explicitNulls
    // off a missing nullable field decodes as null.
    ignoreUnknownKeys = true
    encodeDefaults = false
    explicitNulls = false
}

/**
 * Batches an instance's tracked data (events, device attributes and the user's identities) and
 * sends the batches to the report API, oldest first.
 */
internal object ReportsManager {
    /**
     * One lock for the whole process, so two instances never batch at the same time.
     */
    private val lock = Any()

    /**
     * Moves the pending data points into batches of the account's batch size. With [forceBatch],
     * a batch is written even with nothing pending, so that the identities reach the server.
     */
    fun batchData(context: Context, sdkInstance: SdkInstance, triggerPoint: ReportSyncTriggerPoint? = null, forceBatch: Boolean = false) {
        synchronized(lock) {
            val repository = sdkInstance.coreRepository(context)
            val batchSize = sdkInstance.remoteConfig.eventBatchCount
            val attributes = repository.getPendingDeviceAttributes()
            var dataPoints = repository.getDataPoints(batchSize)
            // With nothing pending and no force, no batch is written and the attributes stay
            // pending.
            if (dataPoints.isEmpty() && attributes.isEmpty() && !forceBatch) return
            val mapper = ModelMapper(sdkInstance)
            // Device attributes go only into the first batch, since device is set to null after
            // the first write.
            var device: Device? = Device(attributes.map { mapper.deviceAttributeEntityToDataPoint(it) })
                .takeIf { attributes.isNotEmpty() }
            // Read once, so every batch of this run carries the same session and source.
            val session = SessionHandler.getHandler(context, sdkInstance).getSession()
            // A do-while, so at least one batch is written even when the first page is empty, as
            // with forceBatch or attributes alone. Example: with eventBatchCount 100 and
            // getDataPoints returning at most that many, 250 points give batches of 100, 100 and
            // 50.
            do {
                // A details string that doesn't decode as ViewInfo throws and ends the run before
                // this page is deleted.
                val views = dataPoints.map { batchSerializer.decodeFromString(ViewInfo.serializer(), it.details) }
                val usage = FeaturesUsageTracker.getInstance(context, sdkInstance)
                    .getUsage(CoreUtils.getSdkVersion(), repository.getUsageMetaDataSyncVersion())
                // bid and requestTime are fresh for each batch; requestTime is when the batch is
                // built, not when it is sent.
                val payload = ReportPayload(
                    viewsCount = views.size,
                    viewsInfo = views,
                    meta = ReportSyncMeta(
                        bid = UUID.randomUUID().toString(),
                        requestTime = isoString(currentMillis()),
                        source = listOfNotNull(session?.source?.takeIf { it.isNotEmpty() }?.mapToBatchSource()),
                        session = session?.let { BatchSession(it.sessionId, it.startTime) },
                        featureUsage = usage.takeIf { it.isNotEmpty() },
                        applicationState = CoreUtils.getAppState(),
                        integratedModules = CampaignsCoreManager.getModuleInfo().associate { it.name to it.version }
                            .takeIf { it.isNotEmpty() },
                        triggerPoint = triggerPoint
                    ),
                    identifiers = BatchIdentifiers(
                        moeUserId = repository.getCurrentUserId(),
                        userIdentities = repository.getUserIdentity(),
                        previousIdentities = repository.getPreviousUserIdentity()
                    ),
                    device = device
                )
                // Stored before the deletes below, so an exception here leaves the page's points
                // pending.
                repository.writeBatch(BatchData(-1, payload, 0, ""))
                // The SDK version is stored only when usage went into this batch; the next
                // iteration's getUsage call reads it.
                if (usage.isNotEmpty()) repository.storeUsageMetaDataSyncVersion(CoreUtils.getSdkVersion())
                // The loop relies on this removing the page just read before the next
                // getDataPoints call.
                repository.deleteDataPoints(dataPoints)
                // Later batches of this loop read the previous identities after this removal.
                repository.removePreviousUserIdentity()
                device = null
                dataPoints = repository.getDataPoints(batchSize)
            } while (dataPoints.isNotEmpty())
            // Attributes are marked synced once every batch is written, not sent; an exception in
            // the loop leaves them pending.
            repository.markDeviceAttributesSynced(attributes)
        }
    }

    /**
     * Sends the stored batches, deleting each one accepted. A rejected batch is kept with its retry
     * count raised and ends the sync; a rejected authentication is reported to the app.
     */
    fun syncData(context: Context, sdkInstance: SdkInstance): Boolean {
        val repository = sdkInstance.coreRepository(context)
        // Stopping at the first rejection keeps later batches from going out ahead of an earlier
        // failed one.
        for (batch in repository.getBatches(100)) {
            val response = repository.syncReports(batch)
            if (!response.isSuccess) {
                // The batch stays stored with the response code recorded, ready for a later sync.
                repository.updateBatchRetry(batch, response.responseCode.toString())
                response.authError?.let { AuthenticationHandler.getInstance(sdkInstance).notifyOnFailure(it) }
                // False means at least one batch is still stored.
                return false
            }
            repository.deleteBatch(batch)
        }
        // Also true when no batch was stored.
        return true
    }

    /** Batches and then syncs on the instance's task handler. */
    fun createBatchAndAsyncServerSync(
        context: Context,
        sdkInstance: SdkInstance,
        triggerPoint: ReportSyncTriggerPoint,
        forceBatch: Boolean
    ) {
        // Batching first lets the data tracked so far go out in this same sync; syncData's result
        // is not used.
        sdkInstance.taskHandler.execute(Job("BATCH_AND_SYNC_DATA", false) {
            batchData(context, sdkInstance, triggerPoint, forceBatch)
            syncData(context, sdkInstance)
        })
    }

    /** Nothing outlives the last instance: reports hold no process-wide state beyond the lock. */
    fun deInitialise(context: Context) = Unit
}

