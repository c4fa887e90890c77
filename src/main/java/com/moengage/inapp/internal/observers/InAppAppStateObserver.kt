/*
 * Listens to app-state changes for one SDK instance. When the app comes to the foreground, it
 * fetches the triggered in-app handler and the in-app controller from InAppInstanceProvider and
 * tells each that the app opened. The class keeps no state of its own beyond its context and
 * instance.
 */
package com.moengage.inapp.internal.observers

import android.content.Context
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.notifier.appstate.AppState
import com.moengage.core.internal.notifier.appstate.AppStateData
import com.moengage.core.internal.notifier.appstate.AppStateObserver
import com.moengage.inapp.internal.InAppInstanceProvider

/**
 * Runs the in-app foreground work on each app-state change for one SDK instance. Only
 * APP_FOREGROUND acts, and no exception escapes onStateChange.
 */
internal class InAppAppStateObserver(
    private val context: Context,
    private val sdkInstance: SdkInstance
) : AppStateObserver {

    private val tag = "InApp_9.4.0_InAppAppStateObserver"

    override fun onStateChange(data: AppStateData) {
        try {
            sdkInstance.logger.log { "$tag onStateChange() : $data" }
            when (data.state) {
                AppState.APP_FOREGROUND -> {
                    InAppInstanceProvider.getTriggeredInAppHandlerInstance(context, sdkInstance).onAppOpen()
                    InAppInstanceProvider.getControllerForInstance(sdkInstance).onAppOpen(context)
                }
                else -> {
                    // pass
                }
            }
        } catch (e: Throwable) {
            // One catch covers both calls, so if the handler's onAppOpen throws, the controller's
            // onAppOpen is skipped for that event.
            sdkInstance.logger.log(1, e) { "$tag onStateChange() : " }
        }
    }
}
