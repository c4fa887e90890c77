/*
 * Per SDK instance, turns activity, new-intent, background and foreground events into AppStateData
 * and passes it to BaseNotifier's notifyObservers. The notifyStateChange override forwards each
 * delivered item to observer.onStateChange. Each event here sets shouldHandleAsync to true. The
 * companion keeps one notifier per instance id; removeInstance or clear drop cached notifiers, and
 * a later lookup builds a new one.
 */
package com.moengage.core.internal.notifier.appstate

import android.app.Activity
import android.content.Intent
import com.moengage.core.internal.cache.CachedInstanceProvider
import com.moengage.core.internal.collection.emptyDataMap
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.notifier.BaseNotifier
import com.moengage.core.internal.notifier.getActivityStateData
import com.moengage.core.internal.notifier.getOnNewIntentStateData

internal class AppStateNotifier(sdkInstance: SdkInstance) :
  BaseNotifier<AppStateData, AppStateObserver>(
    sdkInstance = sdkInstance, tag = "Core_AppStateNotifier"
  ) {

  override fun notifyStateChange(observer: AppStateObserver, data: AppStateData) {
    observer.onStateChange(data)
  }

  fun onActivityStateChange(state: AppState, activity: Activity) {
    notifyObservers(
      AppStateData(
        state = state,
        shouldHandleAsync = true,
        data = getActivityStateData(activity)
      )
    )
  }

  /**
   * The new-intent overload sends only the URI and extras, with no activity name or instance.
   */
  fun onActivityStateChange(state: AppState, intent: Intent) {
    notifyObservers(
      AppStateData(
        state = state,
        shouldHandleAsync = true,
        data = getOnNewIntentStateData(intent)
      )
    )
  }

  /**
   * Background and foreground events carry an empty data map, so the state is their only payload.
   */
  fun onAppBackground() {
    notifyObservers(
      AppStateData(
        state = AppState.APP_BACKGROUND,
        shouldHandleAsync = true,
        data = emptyDataMap()
      )
    )
  }

  fun onAppForeground() {
    notifyObservers(
      AppStateData(
        state = AppState.APP_FOREGROUND,
        shouldHandleAsync = true,
        data = emptyDataMap()
      )
    )
  }

  companion object {
    private val appStateNotifiers = CachedInstanceProvider<AppStateNotifier>()

    /**
     * Keyed by instance id, so repeated calls for one instance share a single notifier and its
     * observers.
     */
    internal fun getAppStateNotifier(sdkInstance: SdkInstance): AppStateNotifier {
      return appStateNotifiers.getOrPut(sdkInstance.instanceMeta.instanceId) {
        AppStateNotifier(sdkInstance)
      }
    }

    internal fun clear() {
      appStateNotifiers.clear()
    }

    internal fun removeInstance(instanceId: String) {
      appStateNotifiers.removeInstance(instanceId)
    }
  }
}
