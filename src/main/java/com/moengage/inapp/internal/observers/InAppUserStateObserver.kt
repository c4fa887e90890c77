/*
 * Routes user-state changes for one SDK instance to the in-app controller obtained from
 * InAppInstanceProvider. Logout start, identity changes and logout completion go straight to the
 * matching controller methods. A session change takes a different path depending on whether the
 * app is in the background. The controller's hasSessionChanged flag is the shared state this file
 * writes.
 */
package com.moengage.inapp.internal.observers

import android.content.Context
import com.moengage.core.MoEAppStateHelper
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.notifier.state.UserState
import com.moengage.core.internal.notifier.state.UserStateData
import com.moengage.core.internal.notifier.state.UserStateObserver
import com.moengage.inapp.internal.InAppInstanceProvider
import com.moengage.inapp.internal.getTestInAppEventSyncJob
import com.moengage.inapp.internal.getUploadStatsJob
import com.moengage.inapp.internal.testinapp.TestInAppEventHelper

internal class InAppUserStateObserver(
    private val context: Context,
    private val sdkInstance: SdkInstance
) : UserStateObserver {
    private val tag = "InApp_9.4.0_InAppUserStateObserver"

    override fun onStateChange(data: UserStateData) {
        sdkInstance.logger.log { "$tag onStateChange(): data: $data" }
        // Only the session path catches exceptions, so a throw from these controller calls leaves
        // onStateChange and reaches whoever dispatched the state.
        when (data.state) {
            UserState.LOGOUT_STARTED ->
                InAppInstanceProvider.getControllerForInstance(sdkInstance).onLogout(context)
            UserState.USER_IDENTITY_SET, UserState.USER_IDENTITY_UPDATED, UserState.USER_UNIQUE_ID_SET -> {
                InAppInstanceProvider.getControllerForInstance(sdkInstance).onUserStateChange(context, data)
            }
            UserState.SESSION_CHANGED ->
                showInAppOnSessionChangeIfRequired(context, data)

            UserState.LOGOUT_COMPLETED ->
                InAppInstanceProvider.getControllerForInstance(sdkInstance).onLogoutComplete(context, data)
            else -> {
                // pass
            }
        }
    }

    private fun showInAppOnSessionChangeIfRequired(context: Context, data: UserStateData) {
        try {
            sdkInstance.logger.log { "$tag showInAppOnSessionChangeIfRequired(): data: $data" }
            sdkInstance.logger.log {
                "$tag showInAppOnSessionChangeIfRequired(): data: " +
                    InAppInstanceProvider.getControllerForInstance(sdkInstance).hasSessionChanged
            }

            // With the app in the background, nothing is shown. The session-triggered campaigns
            // from the cache are logged as failed deliveries, and the test in-app event sync and
            // stats upload jobs are queued on the task handler.
            if (MoEAppStateHelper.isAppBackground()) {
                InAppInstanceProvider.getDeliveryLoggerForInstance(sdkInstance).logSessionChangedInBackgroundFailure(
                    InAppInstanceProvider.getCacheForInstance(sdkInstance).sessionTriggeredCampaigns
                )
                sdkInstance.taskHandler.execute(getTestInAppEventSyncJob(context, sdkInstance))
                sdkInstance.taskHandler.execute(getUploadStatsJob(context, sdkInstance))
            } else {
                // The flag is set before the session event is tracked and before the show call
                // runs, so it is already true when showSessionTriggeredInAppIfPossible is reached.
                InAppInstanceProvider.getControllerForInstance(sdkInstance).hasSessionChanged = true
                TestInAppEventHelper.trackSessionChangedEvent(sdkInstance)
                InAppInstanceProvider.getControllerForInstance(sdkInstance).showSessionTriggeredInAppIfPossible(context)
            }
        } catch (e: Throwable) {
            // Any failure on either branch is logged with its throwable and is not passed on to
            // the caller.
            sdkInstance.logger.log(1, e) { "$tag showInAppOnSessionChangeIfRequired(): " }
        }
    }
}
