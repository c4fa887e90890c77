package com.moengage.inapp.internal

import android.content.Context
import com.moengage.condition.evaluator.ConditionEvaluator
import com.moengage.core.internal.model.Event
import com.moengage.core.internal.model.SdkInstance

/**
 * Shows the campaign a tracked event triggers: the highest-priority active campaign for the
 * event whose trigger condition the event's attributes meet.
 */
internal class TriggeredInAppHandler(private val context: Context, private val sdkInstance: SdkInstance) {
    private val tag = "InApp_10.2.1_TriggeredInAppHandler"

    /** Loads the stored campaigns, so events can trigger them before the first sync. */
    fun onSdkInitialised() = InAppInstanceProvider.getRepositoryForInstance(context, sdkInstance).updateCache()

    fun onAppOpen() = InAppInstanceProvider.getRepositoryForInstance(context, sdkInstance).updateCache()

    fun showTriggeredInAppIfPossible(event: Event) {
        sdkInstance.logger.log { "$tag showTriggeredInAppIfPossible() : ${event.name}" }
        // With no activity to show in, no campaign is fetched.
        if (InAppModuleManager.activity == null) return
        val campaign = InAppInstanceProvider.getCacheForInstance(sdkInstance).triggeredCampaigns(event.name)
            .filter { campaign ->
                campaign.campaignMeta.triggerCondition?.let { ConditionEvaluator().evaluate(it, event.attributes) } ?: true
            }
            .maxByOrNull { it.campaignMeta.priority } ?: return
        InAppInstanceProvider.getControllerForInstance(sdkInstance).showInApp(context, campaign)
    }
}
