/*
 * Holds app state observers in one synchronized, insertion-ordered set and calls each of them on
 * the caller's thread for activity, new-intent, background and foreground events. The activity
 * event is marked shouldHandleAsync false, while the other three are marked true.
 */
package com.moengage.core.internal.notifier.appstate

import android.app.Activity
import android.content.Intent
import com.moengage.core.LogLevel
import com.moengage.core.internal.collection.emptyDataMap
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.notifier.getActivityStateData
import com.moengage.core.internal.notifier.getOnNewIntentStateData
import java.util.Collections
import java.util.LinkedHashSet

/**
 * Process-wide notifier for app state changes; its observers are not tied to an SDK instance.
 * [AppStateNotifier] provides the per-instance notification.
 */
internal object GlobalAppStateNotifier {

  private const val TAG = "Core_GlobalAppStateNotifier"
  /**
   * LinkedHashSet keeps notification in registration order and ignores a second add of the same
   * observer. The synchronized wrapper covers only single calls such as add or remove, not
   * iteration.
   */
  private val observers: MutableSet<AppStateObserver> =
    Collections.synchronizedSet(LinkedHashSet())

  /**
   * This is the one event here built with shouldHandleAsync false, unlike the matching method in
   * AppStateNotifier.
   */
  fun onActivityStateChange(state: AppState, activity: Activity) {
    notifyObservers(
      AppStateData(
        state = state,
        shouldHandleAsync = false,
        data = getActivityStateData(activity)
      )
    )
  }

  fun onActivityStateChange(state: AppState, intent: Intent) {
    notifyObservers(
      AppStateData(
        state = state,
        shouldHandleAsync = true,
        data = getOnNewIntentStateData(intent)
      )
    )
  }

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

  fun addObserver(observer: AppStateObserver) {
    try {
      observers.add(observer)
    } catch (throwable: Throwable) {
      Logger.print(LogLevel.ERROR, throwable) {
        "$TAG addObserver() : "
      }
    }
  }

  fun removeObserver(observer: AppStateObserver) {
    try {
      observers.remove(observer)
    } catch (throwable: Throwable) {
      Logger.print(LogLevel.ERROR, throwable) {
        "$TAG removeObserver() : "
      }
    }
  }

  fun clearObservers() {
    observers.clear()
  }

  /**
   * Returns the live synchronized set, not a copy. Anyone iterating it must lock on it, as
   * notifyObservers does.
   */
  fun getObservers(): Set<AppStateObserver> {
    return observers
  }

  /**
   * Observers run while the set's lock is held, so an add or remove from another thread waits
   * until every observer has returned.
   */
  private fun notifyObservers(appStateData: AppStateData) {
    Logger.print {
      "$TAG notifyObservers() : Notifying observers - $appStateData"
    }
    try {
      // iteration over a synchronized set must hold its lock
      synchronized(observers) {
        for (observer in observers) {
          // An observer that throws is logged and skipped, and the remaining observers still get
          // the event.
          try {
            observer.onStateChange(appStateData)
          } catch (throwable: Throwable) {
            Logger.print(LogLevel.ERROR, throwable) {
              "$TAG notifyObservers() : "
            }
          }
        }
      }
    } catch (throwable: Throwable) {
      // This catches failures outside any single observer call, such as an error raised while
      // iterating the set.
      Logger.print(LogLevel.ERROR, throwable) {
        "$TAG notifyObservers() : "
      }
    }
  }
}
