/*
 * Uploads crash records stored by the core repository for one SDK instance, with one handler per
 * instance id held in a cached provider. The sync loop reads pending crashes, wraps each as a
 * "crash" remote log with JSON metadata, and sends the batch. Accepted batches are saved as synced
 * and deleted before the next read. A disabled tracker, an empty read or a failed send ends the
 * loop, and the async entry point only queues this same loop as a job.
 */
package com.moengage.core.internal.debugger.crashtracker

import android.content.Context
import com.moengage.core.LogLevel
import com.moengage.core.internal.CoreInstanceProvider
import com.moengage.core.internal.cache.CachedInstanceProvider
import com.moengage.core.internal.executor.Job
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.logging.LogData
import com.moengage.core.internal.model.logging.RemoteLog
import com.moengage.core.internal.model.logging.RemoteMessage
import com.moengage.core.internal.utils.CoreUtils
import com.moengage.core.internal.utils.currentMillis
import com.moengage.core.internal.utils.deviceManufacturer
import com.moengage.core.internal.utils.getDeviceModel
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class CrashSyncHandler private constructor(
    private val context: Context,
    private val sdkInstance: SdkInstance
) {

    private val tag = "Core_CrashSyncHandler"

    /**
     * Builds a single "meta" entry whose value is a JSON string; the device and app-state fields
     * are read when this is called, not when the crash happened.
     */
    internal fun getCrashLogData(crashId: String, crashTime: String): List<LogData> {
        val metaObject = buildJsonObject {
            put("crashId", crashId)
            put("crashTime", crashTime)
            put("manufacturer", deviceManufacturer())
            put("model", getDeviceModel())
            put("appState", CoreUtils.getAppState())
        }.toString()

        return listOf(LogData("meta", metaObject))
    }

    internal fun syncPendingCrashLogs(): Unit = try {
        sdkInstance.logger.log(message = {
            "$tag syncPendingCrashLogs(): "
        })
        // Holding the handler's lock for the whole loop stops two concurrent calls on one instance
        // from reading and uploading the same pending batch.
        synchronized(this) {
            if (!sdkInstance.remoteConfig.crashTrackerConfig.status) {
                sdkInstance.logger.log(message = {
                    "$tag syncPendingCrashLogs(): Crash tracker not enabled"
                })
                return
            }

            val coreRepository = CoreInstanceProvider.getRepositoryForInstance(context, sdkInstance)
            // Repeats until the repository returns an empty list; records from a failed upload are
            // never deleted here, so a later call sends them again.
            while (true) {
                val pendingCrashLogs = coreRepository.getCrashData(30)

                if (pendingCrashLogs.isEmpty()) {
                    sdkInstance.logger.log(message = {
                        "$tag syncPendingCrashLogs(): no remaining crashes to sync"
                    })
                    return
                }

                val remoteLogList = pendingCrashLogs.map {
                    // The log's own timestamp is the upload time, while the crash time travels in
                    // the metadata.
                    RemoteLog(
                        "crash",
                        currentMillis().toString(),
                        RemoteMessage("", getCrashLogData(it.crashId, it.time.toString()), it.trace)
                    )
                }

                val isSyncSuccessful = coreRepository.syncLogs(remoteLogList)

                if (!isSyncSuccessful) {
                    sdkInstance.logger.log(message = {
                        "$tag syncPendingCrashLogs(): failed to sync log"
                    })
                    return
                }
                // Records are marked synced and removed only after the server accepts the batch,
                // so the next read returns fresh records.
                coreRepository.saveSyncedCrashData(pendingCrashLogs)
                coreRepository.deleteSyncedCrashes(pendingCrashLogs)
            }
        }
    } catch (e: Throwable) {
        sdkInstance.logger.log(LogLevel.ERROR, e) {
            "$tag syncPendingCrashLogs(): "
        }
    }

    internal fun syncPendingCrashLogsAsync() = try {
        sdkInstance.logger.log(message = {
            "$tag syncPendingCrashLogsAsync(): "
        })
        // Returns at once, and the queued job later runs the same locked loop; any exception from
        // queueing is logged, not thrown.
        sdkInstance.taskHandler.execute(Job("TAG_SYNC_CRASH_LOG", true) {
            syncPendingCrashLogs()
        })
    } catch (e: Throwable) {
        sdkInstance.logger.log(LogLevel.ERROR, e) {
            "$tag syncPendingCrashLogsAsync(): "
        }
    }

    companion object {
        private val provider = CachedInstanceProvider<CrashSyncHandler>()

        /**
         * Reuses the cached handler for this instance id, so later calls keep the context and
         * SdkInstance given on the first call.
         */
        internal fun getInstance(context: Context, sdkInstance: SdkInstance): CrashSyncHandler {
            return provider.getOrPut(sdkInstance.instanceMeta.instanceId) {
                CrashSyncHandler(context, sdkInstance)
            }
        }

        internal fun removeInstance(instanceId: String) {
            provider.removeInstance(instanceId)
        }

        internal fun clearCache() {
            provider.clear()
        }
    }
}
