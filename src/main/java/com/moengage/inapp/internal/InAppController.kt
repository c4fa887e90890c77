package com.moengage.inapp.internal

import android.content.Context
import com.moengage.core.internal.CoreInternalHelper
import com.moengage.core.internal.model.DataClearRequestTriggerPoint
import com.moengage.core.internal.model.DeviceType
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.notifier.BaseData
import com.moengage.core.internal.utils.JsonObjectBuilder
import com.moengage.core.internal.utils.getBaseRequest
import com.moengage.inapp.internal.model.CampaignsPayload
import com.moengage.inapp.internal.model.SyncType
import com.moengage.inapp.internal.model.meta.InAppCampaign
import com.moengage.inapp.internal.model.network.CampaignRequest
import com.moengage.inapp.internal.model.network.CampaignsRequest
import com.moengage.inapp.internal.repository.CampaignFailure
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * The in-app module of an instance: syncs the live campaigns, shows the ones the SDK's states and
 * events call for, uploads delivery stats and clears data.
 */
internal class InAppController(private val sdkInstance: SdkInstance) {
    private val tag = "InApp_10.2.1_InAppController"

    val viewHandler = ViewHandler(sdkInstance)

    /** Set when a session starts in the foreground, until its session-triggered in-app is handled. */
    @Volatile
    var hasSessionChanged = false

    /** Whether a meta sync has loaded the campaigns into the cache in this process. */
    @Volatile
    private var isMetaSynced = false

    private fun repository(context: Context) = InAppInstanceProvider.getRepositoryForInstance(context, sdkInstance)

    fun onAppOpen(context: Context) {
        // The sync runs on the task handler, not on the caller's thread.
        sdkInstance.taskHandler.submitRunnable { syncInAppMeta(context, SyncType.APP_OPEN) }
    }

    fun onAppBackground(context: Context) = syncData(context, sdkInstance)

    fun onLogout(context: Context) = syncData(context, sdkInstance)

    /** The next user gets campaigns of their own. */
    fun onLogoutComplete(context: Context, data: BaseData) {
        sdkInstance.logger.log { "$tag onLogoutComplete() : $data" }
        // The stored data is cleared before the sync. That way the next user gets only campaigns
        // fetched for them.
        repository(context).clearData()
        syncInAppMeta(context, SyncType.USER_IDENTITY_CHANGE)
    }

    fun onUserStateChange(context: Context, data: BaseData) {
        sdkInstance.logger.log { "$tag onUserStateChange() : $data" }
        syncInAppMeta(context, SyncType.USER_IDENTITY_CHANGE)
    }

    /** Stores the campaigns live for this user and loads them into the cache. */
    fun syncInAppMeta(context: Context, syncType: SyncType) {
        try {
            sdkInstance.logger.log { "$tag syncInAppMeta() : $syncType" }
            // While in-apps are disabled in the remote config nothing is fetched, and the cache
            // keeps what it had.
            if (!sdkInstance.remoteConfig.moduleStatus.isInAppEnabled) return
            // A null fetch leaves the stored campaigns, the cache and isMetaSynced as they were.
            val campaigns = repository(context).fetchCampaignMeta() ?: return
            repository(context).saveSyncedCampaigns(campaigns)
            repository(context).updateCache()
            // Set only once the cache holds the synced campaigns, so a pending session change is
            // shown against them.
            isMetaSynced = true
            showSessionTriggeredInAppIfPossible(context)
        } catch (t: Throwable) {
            // Every failure is logged and swallowed, so nothing is thrown to the caller.
            sdkInstance.logger.log(1, t) { "$tag syncInAppMeta() : " }
        }
    }

    fun syncData(context: Context, sdkInstance: SdkInstance) {
        InAppInstanceProvider.getRepositoryForInstance(context, sdkInstance).uploadStats()
    }

    fun syncAndResetData(context: Context, sdkInstance: SdkInstance, triggerPoint: DataClearRequestTriggerPoint) {
        // The stats upload is started before the data is cleared.
        syncData(context, sdkInstance)
        clearData(context, sdkInstance, triggerPoint)
    }

    fun clearData(context: Context, sdkInstance: SdkInstance, triggerPoint: DataClearRequestTriggerPoint) {
        sdkInstance.logger.log { "$tag clearData() : $triggerPoint" }
        InAppInstanceProvider.getRepositoryForInstance(context, sdkInstance).clearData()
    }

    /** A test in-app session left from an earlier run has its events synced and ends. */
    fun handleTestInAppSession(context: Context) {
        val cache = InAppInstanceProvider.getCacheForInstance(sdkInstance)
        if (cache.testInAppCampaignId == null) return
        InAppInstanceProvider.getTestInAppHelperForInstance(sdkInstance).batchAndSyncData(context)
        // The session ends even when the sync sent nothing. Unsent events stay in testInAppEvents.
        cache.testInAppCampaignId = null
    }

    /** Fetches [campaign]'s payload and shows it; a failed fetch goes to the response handler. */
    fun showInApp(context: Context, campaign: InAppCampaign) {
        val request = CampaignRequest(campaign.campaignMeta.campaignId, campaign.campaignMeta.campaignContext)
        repository(context).fetchCampaignPayload(request)
            .onSuccess { viewHandler.buildAndShowInApp(context, it) }
            .onFailure {
                // Expects every failure from the repository to be a CampaignFailure.
                CampaignResponseHandler(sdkInstance, repository(context))
                    .handleCampaignPayloadError((it as CampaignFailure).error, request, context)
            }
    }

    /**
     * After a session change, asks for the session-triggered campaigns in priority order and shows
     * the first one served; those not served go to the response handler. Before the first meta sync
     * the change stays pending, and the sync shows it.
     */
    fun showSessionTriggeredInAppIfPossible(context: Context) {
        // The check and the reset happen under one lock. If a sync and a session start race, only
        // one of them goes on to show the in-app.
        synchronized(this) {
            if (!hasSessionChanged || !isMetaSynced) return
            hasSessionChanged = false
        }
        val campaigns = InAppInstanceProvider.getCacheForInstance(sdkInstance).sessionTriggeredCampaigns
            .sortedByDescending { it.campaignMeta.priority }
        if (campaigns.isEmpty()) return
        val baseRequest = context.getBaseRequest(sdkInstance)
        val request = CampaignsRequest(
            baseRequest,
            campaigns,
            InAppModuleManager.activity?.javaClass?.name.orEmpty(),
            deviceType = if (context.resources.configuration.smallestScreenWidthDp >= 600) DeviceType.TABLET else DeviceType.MOBILE,
            userIdentifiers = buildJsonObject {
                put("uid", CoreInternalHelper.getUserUniqueId(context, sdkInstance))
            },
            queryParams = JsonObjectBuilder(baseRequest.defaultParams)
        )
        val responseHandler = CampaignResponseHandler(sdkInstance, repository(context))
        repository(context).fetchCampaignsPayload(request)
            .onSuccess { result ->
                if (result.errorCampaigns.isNotEmpty() || campaigns.size > result.limit) {
                    responseHandler.handleFailedCampaigns(CampaignsPayload(result.errorCampaigns, result.limit), request, context)
                }
                // Only the first campaign served is shown. An empty result shows nothing.
                result.campaigns.firstOrNull()?.let { viewHandler.buildAndShowInApp(context, it) }
            }
            .onFailure { responseHandler.handleCampaignsPayloadError((it as CampaignFailure).error, request) }
    }
}
