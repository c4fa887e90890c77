package com.moengage.inapp.internal

import android.content.Context
import com.moengage.core.LogLevel
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.utils.currentSeconds
import com.moengage.inapp.internal.model.CampaignsPayload
import com.moengage.inapp.internal.model.SyncType
import com.moengage.inapp.internal.model.meta.CampaignState
import com.moengage.inapp.internal.model.meta.InAppCampaign
import com.moengage.inapp.internal.model.network.CampaignError
import com.moengage.inapp.internal.model.network.CampaignRequest
import com.moengage.inapp.internal.model.network.CampaignsRequest
import com.moengage.inapp.internal.repository.InAppRepository
import org.json.JSONObject

internal class CampaignResponseHandler(
    private val sdkInstance: SdkInstance, private val repository: InAppRepository
) {

    private val tag = "InApp_10.2.1_CampaignResponseHandler"

    fun handleCampaignPayloadError(
        error: CampaignError,
        request: CampaignRequest,
        context: Context
    ) {
        /*
        Identify the type of error:
            - parsing error - log mandatory params missing using DeliveryLogger
            - status 410 / 412 - handle the server error code (E002 segment re-evaluation, E001 control group)
            - any other status except 409 and 200 - log API failure using DeliveryLogger
        */
        sdkInstance.logger.log { "$tag handleCampaignPayloadError() : Campaign: ${request.campaignId}, Error: $error" }
        val deliveryLogger = InAppInstanceProvider.getDeliveryLoggerForInstance(sdkInstance)

        when {
            // Parsing failures take precedence over status codes, so a parsing error never reaches
            // the 410/412 branch; without a campaign context nothing is logged.
            error.hasParsingException && request.campaignContext != null -> {
                deliveryLogger.updateStatForCampaign(
                    request.campaignContext,
                    "DLV_MAND_PARM_MIS"
                )
            }
            // 410 and 412 are handled by the code inside the error body, not by the status alone;
            // a body with any other code is ignored.
            error.code == 410 || error.code == 412 -> {
                handleServerError(error.message, request.campaignId, context)
            }
            // A 409 or 200 here is not a delivery failure and is left unlogged, as is any failure
            // whose request has no campaign context.
            error.code != 409 && error.code != 200 && request.campaignContext != null -> {
                //for other failure cases delivery API fail
                deliveryLogger.updateStatForCampaign(
                    request.campaignContext,
                    "DLV_API_FLR"
                )
            }
        }
    }

    private fun handleServerError(
        errorResponse: String, campaignId: String, context: Context
    ) {
        try {
            // A blank body would make JSONObject throw, so it is skipped before parsing.
            if (errorResponse.isBlank()) return
            // A missing "code" yields an empty string, which matches no branch and does nothing.
            val error = JSONObject(errorResponse).optString("code", "")
            when (error) {
                "E002" -> processSegmentReEvaluation(errorResponse, campaignId, context)
                "E001" -> updateCampaignStateForControlGroup(campaignId)
            }
        } catch (t: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, t) { "$tag handleServerError() : " }
        }
    }

    internal fun processSegmentReEvaluation(
        errorResponse: String,
        campaignId: String,
        context: Context
    ) {
        try {
            sdkInstance.logger.log { "$tag processSegmentReEvaluation() : Campaign id: $campaignId, error response: $errorResponse" }
            //Mark campaign as Inactive
            repository.updateCampaignStatus(
                campaignId = campaignId, status = "IN_ACTIVE"
            )
            // The cache is refreshed before the sync so the inactive status is already visible to
            // it.
            repository.updateCache()
            //as re-evaluation is required do full sync
            InAppInstanceProvider.getControllerForInstance(sdkInstance)
                .syncInAppMeta(context, SyncType.SEGMENT_RE_EVALUATION)
        } catch (e: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, e) { "$tag processSegmentReEvaluation() : " }
        }
    }

    /**
     * Triggered when an user hits the control group.
     * Increment the frequency count by one and update last show time for the campaign.
     */
    internal fun updateCampaignStateForControlGroup(campaignId: String) {
        sdkInstance.logger.log { "$tag updateCampaignStateForControlGroup() : Campaign: $campaignId" }
        // Unknown campaign ids are ignored without changing any state.
        val campaign = repository.getCampaignById(campaignId) ?: return
        // A control-group hit counts as a show: showCount 3 becomes 4 and lastShowTime becomes
        // now, while the click flag is kept.
        val state = CampaignState(
            showCount = campaign.state.showCount + 1,
            lastShowTime = currentSeconds(),
            isClicked = campaign.state.isClicked
        )
        repository.updateCampaignState(state = state, campaignId = campaignId)
        repository.updateCache()
    }

    /**
     * Handles the campaigns of a campaigns payload that came back with errors.
     *
     * Processes the individual campaign errors returned by the server and then logs the
     * campaigns beyond the payload limit as dropped because a higher priority campaign was available.
     *
     * @param campaignsPayload Campaigns return from server in meta
     * @param request Campaign payload request which was failed
     * @param context Application context
     */
    fun handleFailedCampaigns(
        campaignsPayload: CampaignsPayload,
        request: CampaignsRequest,
        context: Context
    ) {
        sdkInstance.logger.log { "$tag handleFailedCampaigns() : " }

        //Campaigns returned in payload has error processing needs to happen for individual ones
        sdkInstance.logger.log { "$tag handleFailedCampaigns() : processing campaigns server. Size: ${campaignsPayload.errorCampaigns.size}, \ncampaigns: ${campaignsPayload.errorCampaigns}" }
        // Per-campaign errors are processed first; the priority-stage logging that follows covers
        // every campaign past the limit, whatever its error status.
        processServerErrorCampaigns(campaignsPayload, request, context)

        logPriorityStageFailure(campaignsPayload, request)
    }

    /**
     * This method is called when campaign request payload default api failure occurs.
     *
     * If error is parsing error and there are campaigns it will log all the failed campaign with
     * DLV_MAND_PARM_MIS else DLV_API_FLR
     *
     * @param error CampaignError object
     * @param request Campaign payload request which was failed
     */
    fun handleCampaignsPayloadError(
        error: CampaignError,
        request: CampaignsRequest
    ) {
        sdkInstance.logger.log { "$tag handleCampaignsPayloadError() : will bulk log. Error: $error" }
        val deliveryLogger = InAppInstanceProvider.getDeliveryLoggerForInstance(sdkInstance)

        // Bulk logging runs even for an empty campaign list; the parsing reason is chosen only
        // when there are campaigns to attribute it to.
        if (error.hasParsingException && request.campaigns.isNotEmpty()) {
            deliveryLogger.bulkLogging(
                campaigns = request.campaigns,
                failureReason = "DLV_MAND_PARM_MIS"
            )
        } else {
            deliveryLogger.bulkLogging(
                campaigns = request.campaigns,
                failureReason = "DLV_API_FLR"
            )
        }
    }

    /**
     *  Process campaigns payload failure case except default API failure.
     *  Campaign is processed as per below case
     *  1. campaign which hit control group (410, E001) is updated as displayed
     *  2. campaign which needs segment re-evaluation (412, E002) is marked inactive and a re-sync is triggered
     *  3. campaign which failed payload parsing (2001) is logged with mandatory params missing
     *  4. any other status except 409 and 200 is logged as API failure
     */
    private fun processServerErrorCampaigns(
        campaignsPayload: CampaignsPayload, request: CampaignsRequest, context: Context
    ) {
        sdkInstance.logger.log { "$tag processServerErrorCampaigns() : " }

        val campaignsToReEvaluate = arrayListOf<String>()
        val controlGroupCampaigns = arrayListOf<String>()
        val payloadParsingErrorCampaigns = arrayListOf<InAppCampaign>()
        val payloadApiFailureCampaigns = arrayListOf<InAppCampaign>()

        campaignsPayload.errorCampaigns.forEach { metaCampaign ->
            try {
                // first() throws when the error campaign is not in the request; the catch below
                // skips that one campaign and lets the rest continue.
                val campaign =
                    request.campaigns.first { it.campaignMeta.campaignId == metaCampaign.campaignId }

                when {
                    // Control group needs both 410 and E001; a 410 with another code falls through
                    // to the generic failure branch below.
                    metaCampaign.status == 410 && "E001" == metaCampaign.code -> {
                        controlGroupCampaigns.add(metaCampaign.campaignId)
                    }

                    metaCampaign.status == 412 && metaCampaign.code == "E002" -> {
                        campaignsToReEvaluate.add(metaCampaign.campaignId)
                    }

                    // 2001 marks a payload parsing failure reported per campaign, logged as
                    // missing mandatory params.
                    metaCampaign.status == 2001 -> {
                        payloadParsingErrorCampaigns.add(campaign)
                    }
                    metaCampaign.status == 409 -> {
                        //Do nothing for this status
                    }
                    // Any status not matched above, other than 409 and 200, counts as an API
                    // failure.
                    metaCampaign.status != 200 -> {
                        payloadApiFailureCampaigns.add(campaign)
                    }
                    else -> {
                        //nothing to do for successfully processed campaigns
                    }
                }
            } catch (t: Throwable) {
                sdkInstance.logger.log(LogLevel.ERROR, t) { "$tag processServerErrorCampaigns(): " }
            }
        }

        //control group campaigns is processed
        if (controlGroupCampaigns.isNotEmpty()) updateCampaignStateForControlGroupBatch(
            controlGroupCampaigns
        )

        //segmentation re-evaluation is triggered
        if (campaignsToReEvaluate.isNotEmpty()) processSegmentReEvaluationBatch(
            campaignsToReEvaluate, context
        )

        //campaigns with payload parsing errors are logged
        if (payloadParsingErrorCampaigns.isNotEmpty()) {
            val deliveryLogger = InAppInstanceProvider.getDeliveryLoggerForInstance(sdkInstance)
            payloadParsingErrorCampaigns.forEach {
                // Without a campaign context the stat can't be attributed, so only an error is
                // logged.
                if (it.campaignMeta.campaignContext != null) deliveryLogger.updateStatForCampaign(
                    it.campaignMeta.campaignContext, "DLV_MAND_PARM_MIS"
                )
                else sdkInstance.logger.log(LogLevel.ERROR) { "$tag processServerErrorCampaigns(): couldn't log payload parsing error" }
            }
        }

        //campaign payload api failure are changed to logged with API failure meta
        if (payloadApiFailureCampaigns.isNotEmpty()) InAppInstanceProvider.getDeliveryLoggerForInstance(
            sdkInstance
        ).apply {
            // This overload takes the whole campaign rather than its context, so these are logged
            // even when the context is null.
            payloadApiFailureCampaigns.forEach { this.updateStatForCampaign(it, "DLV_API_FLR") }
        }

        //update cache if any control group or re-evaluation campaign was processed
        if (controlGroupCampaigns.isNotEmpty() || campaignsToReEvaluate.isNotEmpty()) repository.updateCache()
    }

    /**
     * Update campaign state for control groups.
     *
     * @param campaignIds underlying list of campaign ids
     */
    private fun updateCampaignStateForControlGroupBatch(campaignIds: List<String>) {
        sdkInstance.logger.log { "$tag updateCampaignStateForControlGroupBatch() : Campaign ids: $campaignIds" }
        campaignIds.forEach {
            // A missing campaign skips only that id; return@forEach continues the loop.
            val campaign = repository.getCampaignById(it) ?: return@forEach
            // The cache is deliberately not refreshed per campaign; the caller refreshes once
            // after the whole batch.
            val state = CampaignState(
                showCount = campaign.state.showCount + 1,
                lastShowTime = currentSeconds(),
                isClicked = campaign.state.isClicked
            )
            repository.updateCampaignState(state = state, campaignId = it)
        }
    }

    /**
     * Marks the campaigns as inactive, updates the cache and triggers a segment re-evaluation sync.
     * @param campaignIds underlying list of campaign ids
     */
    private fun processSegmentReEvaluationBatch(
        campaignIds: List<String>, context: Context
    ) {
        try {
            sdkInstance.logger.log { "$tag processSegmentReEvaluationBatch() : Campaign ids: $campaignIds" }

            //Mark campaign as Inactive
            campaignIds.forEach {
                // All campaigns are marked inactive before a single sync, so one full sync covers
                // the whole batch.
                repository.updateCampaignStatus(
                    campaignId = it, status = "IN_ACTIVE"
                )
            }

            //update the cache
            repository.updateCache()
            // A failure on any earlier step jumps to the catch and no sync is triggered.
            InAppInstanceProvider.getControllerForInstance(sdkInstance)
                .syncInAppMeta(context, SyncType.SEGMENT_RE_EVALUATION)
        } catch (t: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, t) { "$tag processSegmentReEvaluationBatch() : " }
        }
    }

    /**
     * Logs the campaigns beyond the payload limit as dropped because higher priority campaigns were available.
     *
     * @param payload campaigns payload returned by the server
     * @param request campaigns payload request
     */
    private fun logPriorityStageFailure(
        payload: CampaignsPayload, request: CampaignsRequest
    ) {
        sdkInstance.logger.log { "$tag logPriorityStageFailure() : logging priority stage failure" }
        // Separating the stage campaigns on the basis of the payload limit
        val (priorityCampaigns: List<IndexedValue<InAppCampaign>>, offsetCampaigns: List<IndexedValue<InAppCampaign>>) = request.campaigns.withIndex()
            .partition { it.index < payload.limit }

        val platformCampaigns = priorityCampaigns.map { it.value.campaignMeta.campaignId }
        // The formatted id falls back to the raw campaign id when the campaign has no context.
        val formattedPlatformCampaignIds = priorityCampaigns.map {
            it.value.campaignMeta.campaignContext?.formattedCampaignId
                ?: it.value.campaignMeta.campaignId
        }
        val (platformCampaignIds, formattedPlatformCampaignId) = platformCampaigns to formattedPlatformCampaignIds

        // Every dropped campaign is logged with the full list of campaigns that took priority over
        // it; with no campaigns past the limit nothing is logged.
        offsetCampaigns.forEach {
            InAppInstanceProvider.getDeliveryLoggerForInstance(sdkInstance)
                .logHighPriorityCampaignsAvailableError(
                it.value,
                "PRT_HIGH_PRT_CMP_AVL",
                attributes = null,
                platformCampaignIds,
                formattedPlatformCampaignId
            )
        }
    }
}
