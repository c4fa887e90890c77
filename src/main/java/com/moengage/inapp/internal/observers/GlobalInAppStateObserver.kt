/*
 * A single app-state observer that hands each newly created Activity to
 * InAppModuleManager.setActivity and ignores every other state. Nothing is received until
 * setupGlobalStateObserver registers it, and removeGlobalStateObserver stops delivery.
 */
package com.moengage.inapp.internal.observers

import android.app.Activity
import com.moengage.core.internal.notifier.Notifier
import com.moengage.core.internal.notifier.appstate.AppState
import com.moengage.core.internal.notifier.appstate.AppStateData
import com.moengage.core.internal.notifier.appstate.AppStateObserver
import com.moengage.inapp.internal.InAppModuleManager

/**
 * Listens to the app's activities for all instances, keeping the one in-apps are shown in.
 */
internal object GlobalInAppStateObserver : AppStateObserver {

    override fun onStateChange(data: AppStateData) {
        // If activityInstance is missing or is not an Activity, the event is skipped without any
        // effect.
        if (data.state == AppState.ACTIVITY_CREATED) {
            (data.data.getObject("activityInstance") as? Activity)?.let(InAppModuleManager::setActivity)
        }
    }

    fun setupGlobalStateObserver() = Notifier.addAppStateObserver(this)

    fun removeGlobalStateObserver() = Notifier.removeAppStateObserver(this)
}
