/*
 * Applies an in-app widget action to the views of a shown campaign. Dismiss goes through the
 * instance's view handler, SetText updates a TextView found by widget id, and RatingChange replays
 * its nested actions in order.
 */
package com.moengage.inapp.internal

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.moengage.core.internal.model.SdkInstance
import com.moengage.inapp.internal.model.CampaignPayload
import com.moengage.inapp.internal.model.actions.Action

/**
 * Runs a widget's action on the in-app shown in [activity].
 */
internal class ActionHandler(private val activity: Activity, private val sdkInstance: SdkInstance) {
    private val tag = "InApp_10.2.1_ActionHandler"

    /** [inAppView] is the in-app's primary container. */
    fun onActionPerformed(inAppView: View, action: Action, payload: CampaignPayload) {
        sdkInstance.logger.log { "$tag onActionPerformed() : $action, campaign: ${payload.campaignId}" }
        // A SetText whose widget id is not found in the container is ignored. Nested rating
        // actions recurse with the same container and payload.
        when (action) {
            is Action.Dismiss -> InAppInstanceProvider.getControllerForInstance(sdkInstance).viewHandler
                .dismissInApp(activity, payload.toInAppConfigMeta(sdkInstance), inAppView)
            is Action.SetText -> inAppView.findViewById<TextView>(action.widgetId)?.text = action.content
            is Action.RatingChange -> action.actions.forEach { onActionPerformed(inAppView, it, payload) }
        }
    }
}
