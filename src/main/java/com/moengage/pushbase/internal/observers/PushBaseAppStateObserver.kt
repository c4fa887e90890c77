/*
 * On each foreground event for one SDK instance, builds a fresh PermissionHandler and has it check
 * the notification permission state. Every other app state is ignored.
 */
package com.moengage.pushbase.internal.observers

import android.content.Context
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.notifier.appstate.AppState
import com.moengage.core.internal.notifier.appstate.AppStateData
import com.moengage.core.internal.notifier.appstate.AppStateObserver
import com.moengage.pushbase.internal.permission.PermissionHandler

internal class PushBaseAppStateObserver(
    private val context: Context,
    private val sdkInstance: SdkInstance
) : AppStateObserver {

    private val tag = "PushBase_9.2.2_PushBaseAppStateObserver"

    override fun onStateChange(data: AppStateData) {
        try {
            sdkInstance.logger.log { "$tag onStateChange() : $data" }
            when (data.state) {
                AppState.APP_FOREGROUND -> {
                    PermissionHandler(sdkInstance).checkNotificationPermissionState(context)
                }
                else -> {
                    // pass
                }
            }
        } catch (e: Throwable) {
            // An exception from the log call or the permission check is caught here and logged
            // with its throwable instead of being rethrown to the dispatcher.
            sdkInstance.logger.log(1, e) { "$tag onStateChange() : " }
        }
    }
}
