/*
 * Records clicks on incoming links that carry a non-blank "moeq" query parameter, stores each
 * click through the campaigns repository and uploads the stored clicks. handleIntent hands the
 * intent to processIntent as a task-handler job; processIntent stores the click and calls
 * syncUniversalLinkClickData, which runs syncUniversalLinkClicksSynchronously as another job. That
 * method uploads stored clicks in batches of 100 and stops at the first failure. onSyncFailure
 * then either drops the click or saves its retry data and calls scheduleRetry, which uses the
 * shared scheduler field. onAppBackground shuts that scheduler down and syncs at once, and only
 * the default SDK instance is served.
 */
package com.moengage.campaigns.core.internal.ulink

import android.content.Context
import android.net.Uri
import androidx.annotation.VisibleForTesting
import com.moengage.campaigns.core.internal.model.ulink.UniversalLinkClickDebugMetaData
import com.moengage.campaigns.core.internal.model.ulink.UniversalLinkClickMeta
import com.moengage.campaigns.core.internal.model.ulink.UniversalLinkClickMetaData
import com.moengage.campaigns.core.internal.model.ulink.UniversalLinkParams
import com.moengage.campaigns.core.internal.repository.CampaignsCoreRepository
import com.moengage.core.LogLevel
import com.moengage.core.MoEAppStateHelper
import com.moengage.core.internal.cache.CachedInstanceProvider
import com.moengage.core.internal.executor.ExecutorServiceType
import com.moengage.core.internal.executor.Job
import com.moengage.core.internal.executor.getExecutorService
import com.moengage.core.internal.executor.getThreadFactoryForInstance
import com.moengage.core.internal.global.GlobalCache
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.meta.IntentMetaData
import com.moengage.core.internal.rest.ResponseFailure
import com.moengage.core.internal.rest.ResponseSuccess
import com.moengage.core.internal.serializers.toJsonElement
import com.moengage.core.internal.utils.currentMillis
import com.moengage.core.internal.utils.getRequestId
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonArray
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * One handler exists per SDK instance id, created only through the companion's getInstance because
 * the constructor is private.
 */
internal class UniversalLinkClickHandler private constructor(private val sdkInstance: SdkInstance) {

    private val tag = "CAMPAIGNS_CORE_1.6.0_UniversalLinkClickHandler"

    /**
     * Created lazily by scheduleRetry, shut down by onAppBackground, and rebuilt by scheduleRetry
     * once it is null or shut down.
     */
    private var scheduler: ScheduledExecutorService? = null

    /**
     * Processes the passed intent if it is a universal link click and also syncs the data.
     */
    internal fun handleIntent(context: Context, intentMetaData: IntentMetaData) {
        try {
            // Non-default instances are refused here, before any job is queued.
            if (sdkInstance.instanceMeta.isDefaultInstance.not()) {
                sdkInstance.logger.log {
                    "$tag handleIntent(): universal link can be used only with the default instance"
                }
                return
            }
            // Parsing, storing and syncing are handed to the instance's task handler as a job
            // instead of running inline in the caller.
            sdkInstance.taskHandler.submit(
                    Job("TAG_CAMPAIGNS_CORE_CLICK_TRACK_PROCESS_JOB_ID", false) {
                        processIntent(context, intentMetaData)
                    }
            )
        } catch (e: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, e) {
                "$tag handleIntent(): "
            }
        }
    }

    /**
     * Syncs the click data to server.
     */
    internal fun syncUniversalLinkClickData(context: Context) {
        try {
            sdkInstance.logger.log {
                "$tag syncUniversalLinkClickData(): "
            }
            if (sdkInstance.instanceMeta.isDefaultInstance.not()) {
                sdkInstance.logger.log {
                    "$tag syncUniversalLinkClickData(): universal link can be used only with the default instance"
                }
                return
            }
            sdkInstance.taskHandler.execute(
                    Job("TAG_CAMPAIGNS_CORE_CLICK_TRACK_SYNC", true) { syncUniversalLinkClicksSynchronously(context) }
            )
        } catch (e: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, e) {
                "$tag syncUniversalLinkClickData(): "
            }
        }
    }

    /**
     * Extracts the universal link params from the intent, stores the click and triggers a sync.
     */
    private fun processIntent(context: Context, data: IntentMetaData) {
        try {
            sdkInstance.logger.log {
                "$tag processIntent():"
            }

            // Checked before the URI is read, so nothing is stored while tracking is disabled.
            val isDataTrackingDisabled = CampaignsCoreRepository.repository(sdkInstance, context).isDataTrackingDisabled()
            if (isDataTrackingDisabled) {
                sdkInstance.logger.log {
                    "$tag processIntent(): data tracking disabled"
                }
                return
            }
            // The let block ends with syncUniversalLinkClickData, which returns Unit and is never
            // null, so the elvis branch runs only when getUniversalLinkParams returns null.
            getUniversalLinkParams(data.intentUri)?.let {

                sdkInstance.logger.log {
                    "$tag processIntent(): extracted params $it"
                }

                // A new click has no debug metadata, so its first failure gets a retry count of 1
                // in getUpdatedDebugMeta.
                val metadata = UniversalLinkClickMeta(
                        campaignInfo = it.campaignInfo,
                        clickTimestamp = currentMillis(),
                        debugMeta = null,
                        metaData = UniversalLinkClickMetaData(requestId = getRequestId()),
                )
                CampaignsCoreRepository.repository(sdkInstance, context).addUniversalLinkClick(metadata)
                // Uploads start right after the insert, so the new click and any older pending
                // ones are tried together.
                syncUniversalLinkClickData(context)
            } ?: sdkInstance.logger.log { "$tag processIntent(): required param not available" }
        } catch (e: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, e) {
                "$tag processIntent(): "
            }
        }
    }

    /**
     * Syncs all the campaign click data available in the database, in batches until the database is empty or there is
     * failure.
     */
    private fun syncUniversalLinkClicksSynchronously(context: Context) {
        try {
            sdkInstance.logger.log {
                "$tag syncUniversalLinkClicksSynchronously(): syncing pending click data "
            }
            val repository = CampaignsCoreRepository.repository(sdkInstance, context)
            val appMeta = GlobalCache.getAppMeta(context)
            // Reads at most 100 stored clicks per batch.
            var clickLogs: List<UniversalLinkClickMeta> =
                    repository.getUniversalLinkClick(100)
            while (clickLogs.isNotEmpty()) {
                for (log in clickLogs) {
                    sdkInstance.logger.log {
                        "$tag syncUniversalLinkClicksSynchronously(): ${log.campaignInfo} syncing"
                    }
                    val response = repository.syncUniversalLinkClick(log, appMeta)
                    when (response) {
                        is ResponseSuccess -> {
                            sdkInstance.logger.log {
                                "$tag syncUniversalLinkClicksSynchronously(): ${log.campaignInfo} synced"
                            }
                            // Each click is deleted after its upload succeeds, so the next batch
                            // read moves on to clicks not yet sent.
                            repository.deleteUniversalLinkClick(log.id)
                        }
                        is ResponseFailure -> {
                            // Retry data is saved before the early return, and scheduleRetry
                            // inside onSyncFailure sets up the later attempt.
                            onSyncFailure(context, log, response.errorCode)
                            sdkInstance.logger.log(LogLevel.WARN) {
                                "$tag syncUniversalLinkClicksSynchronously(): ${log.campaignInfo} syncing failed, " +
                                        " skipping remaining click data"
                            }
                            // A single failure ends the whole sync, so the rest of the batch and
                            // later batches wait for the next sync.
                            return
                        }
                        else -> {
                            // no-op
                        }
                    }
                }
                // There can be any number of batches, that's why fetch again
                // and again till there is an interruption or all clicks are synced
                clickLogs = repository.getUniversalLinkClick(100)
            }
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, throwable) {
                "$tag syncUniversalLinkClicksSynchronously(): "
            }
        }
    }

    private fun onSyncFailure(context: Context, meta: UniversalLinkClickMeta, errorCode: Int) {
        sdkInstance.logger.log {
            "$tag onSyncFailure(): $meta failed with error code $errorCode"
        }
        val repository = CampaignsCoreRepository.repository(sdkInstance, context)
        // A click whose stored retry count has reached 1000 is deleted instead of being retried,
        // and no retry is scheduled for it.
        if ((meta.debugMeta?.retryCount ?: 0) >= 1000) {
            // remove the click from the database
            sdkInstance.logger.log {
                "$tag onSyncFailure(): dropping ${meta.campaignInfo}"
            }
            repository.deleteUniversalLinkClick(meta.id)
            return
        }
        val debugMeta = getUpdatedDebugMeta(meta.debugMeta, errorCode)
        sdkInstance.logger.log {
            "$tag onSyncFailure(): updated debug meta $debugMeta"
        }
        // The click is saved again with the new debug metadata, so its retry count survives
        // restarts of the sync loop.
        repository.updateUniversalLinkClick(meta.copy(debugMeta = debugMeta))
        scheduleRetry(context)
    }

    @VisibleForTesting
    internal fun getUpdatedDebugMeta(
            debugMeta: UniversalLinkClickDebugMetaData?,
            errorCode: Int
    ): UniversalLinkClickDebugMetaData {
        sdkInstance.logger.log {
            "$tag getUpdatedDebugMeta(): $debugMeta"
        }
        // Despite its name, retryReason holds the previous retry count, and it is 0 when there is
        // no debug metadata.
        val retryReason = debugMeta?.retryCount ?: 0
        val retryReasonList: MutableList<JsonElement> = debugMeta?.retryReason?.toMutableList() ?: mutableListOf()
        // keeps only the latest five distinct error codes
        if (retryReasonList.size == 5) {
            // For example, with stored codes [400, 401, 402, 403, 404] and a new code 401, 400 is
            // removed first, and then 401 is already present and is not added again, so the list
            // shrinks to four entries.
            retryReasonList.removeAt(0)
        }
        val errorCodeElement = errorCode.toJsonElement()
        // A code that is already in the list is not added twice, and its position stays unchanged.
        if (retryReasonList.contains(errorCodeElement).not()) {
            retryReasonList.add(errorCodeElement)
        }

        // With no earlier debug metadata and error code 500, the result has retryCount 1 and
        // retryReason [500].
        return UniversalLinkClickDebugMetaData(
                retryCount = retryReason + 1,
                retryReason = buildJsonArray {
                    retryReasonList.forEach { add(it) }
                }
        )
    }

    @VisibleForTesting
    internal fun getUniversalLinkParams(uri: Uri?): UniversalLinkParams? {
        sdkInstance.logger.log {
            "$tag getUniversalLinkParams(): "
        }
        // A null URI, or a URI without the "moeq" parameter, gives null, and blank values are
        // rejected on the next line as well.
        val campaignInfo = uri?.getQueryParameter("moeq")
        return if (!campaignInfo.isNullOrBlank()) {
            sdkInstance.logger.log {
                "$tag getUniversalLinkParams(): param available, campaignInfo = $campaignInfo"
            }
            UniversalLinkParams(campaignInfo)
        } else {
            sdkInstance.logger.log {
                "$tag getUniversalLinkParams(): required param not available returning null"
            }
            null
        }
    }

    /**
     * Schedules a sync of the pending click data after a random delay of 180 to 300 seconds,
     * only for the default instance and while the app is in foreground.
     */
    @VisibleForTesting
    internal fun scheduleRetry(context: Context) {
        try {
            sdkInstance.logger.log {
                "$tag scheduleRetry(): "
            }
            if (sdkInstance.instanceMeta.isDefaultInstance.not()) {
                sdkInstance.logger.log {
                    "$tag scheduleRetry(): universal link can be used only with the default instance"
                }
                return
            }
            // Retries are scheduled only in the foreground, because onAppBackground shuts the
            // scheduler down and runs its own sync.
            if (MoEAppStateHelper.isAppBackground()) {
                sdkInstance.logger.log {
                    "$tag scheduleRetry(): scheduling retry not required in background"
                }
                return
            }
            // A scheduler that onAppBackground has shut down cannot accept new tasks, so a fresh
            // one is built.
            if (scheduler == null || scheduler?.isShutdown == true) {
                scheduler = getExecutorService(
                        ExecutorServiceType.SCHEDULED_POOL,
                        getThreadFactoryForInstance("CampaignsCore-UniversalLinkClickRetrySync", sdkInstance)
                ) as ScheduledExecutorService
            }
            // The range is inclusive, so the delay is a whole number of seconds from 180 to 300.
            val mSecondsForNextAttempt = (180L..300L).random()
            sdkInstance.logger.log {
                "$tag scheduleRetry(): scheduling retry sync after $mSecondsForNextAttempt seconds"
            }
            // The delayed task calls syncUniversalLinkClickData, which checks the default instance
            // again and queues a new sync job rather than syncing on the scheduler thread.
            scheduler?.schedule(
                    { syncUniversalLinkClickData(context) },
                    mSecondsForNextAttempt,
                    TimeUnit.SECONDS
            )
        } catch (e: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, e) {
                "$tag scheduleRetry(): "
            }
        }
    }

    internal fun onAppBackground(context: Context) {
        try {
            sdkInstance.logger.log {
                "$tag onAppBackground(): "
            }
            // After shutdown, the next scheduleRetry call builds a new scheduler, and the sync
            // started below tries the pending clicks right away.
            scheduler?.shutdown()
            syncUniversalLinkClickData(context)
        } catch (e: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, e) {
                "$tag onAppBackground(): "
            }
        }
    }

    internal companion object {
        /**
         * Caches handlers by instance id, so every caller for the same instance shares one handler
         * and one scheduler field.
         */
        private val instanceProvider = CachedInstanceProvider<UniversalLinkClickHandler>()

        fun getInstance(sdkInstance: SdkInstance): UniversalLinkClickHandler {
            // Builds a handler only when no cached handler exists for this instance id, and
            // otherwise returns the cached one.
            return instanceProvider.getOrPut(sdkInstance.instanceMeta.instanceId) {
                UniversalLinkClickHandler(sdkInstance)
            }
        }

        /**
         * The next getInstance call for this id builds a new handler, with no scheduler yet.
         */
        fun removeInstance(instanceId: String) {
            instanceProvider.removeInstance(instanceId)
        }

        /**
         * Drops the cached handlers for all instances, so later getInstance calls build new ones.
         */
        fun clearInstances() {
            instanceProvider.clear()
        }
    }
}
