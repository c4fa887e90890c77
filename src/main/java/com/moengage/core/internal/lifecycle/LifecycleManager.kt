package com.moengage.core.internal.lifecycle

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import com.moengage.core.internal.SdkInstanceManager
import com.moengage.core.internal.listeners.AppBackgroundListenerInternal
import com.moengage.core.internal.notifier.Notifier
import com.moengage.core.internal.notifier.appstate.AppState
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Watches the host's activities: the first started activity brings the app to the foreground,
 * the last stopped one sends it to the background. Observers of every instance hear of it.
 */
internal object LifecycleManager {
    private var startedActivities = 0
    private var callbacks: Application.ActivityLifecycleCallbacks? = null
    private val backgroundListeners = CopyOnWriteArraySet<AppBackgroundListenerInternal>()

    /** The intent of the activity that last brought the app to the foreground. */
    @Volatile
    var foregroundIntent: Intent? = null
        private set

    fun isAppForeground(): Boolean = startedActivities > 0

    @Synchronized
    fun initialise(application: Application) {
        if (callbacks != null) return
        callbacks = object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                Notifier.notifyActivityStateChange(AppState.ACTIVITY_CREATED, activity)
                SdkInstanceManager.getAllInstances().values.forEach {
                    Notifier.notifyActivityStateChange(AppState.ACTIVITY_CREATED, activity, it)
                }
            }

            override fun onActivityStarted(activity: Activity) {
                if (startedActivities++ == 0) {
                    foregroundIntent = activity.intent
                    Notifier.onAppForeground()
                    SdkInstanceManager.getAllInstances().values.forEach { Notifier.onAppForeground(it) }
                }
            }

            override fun onActivityStopped(activity: Activity) {
                if (startedActivities > 0 && --startedActivities == 0) {
                    Notifier.onAppBackground()
                    SdkInstanceManager.getAllInstances().values.forEach { Notifier.onAppBackground(it) }
                    backgroundListeners.forEach { it.onAppBackground(activity.applicationContext) }
                }
            }

            override fun onActivityResumed(activity: Activity) = Unit
            override fun onActivityPaused(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
            override fun onActivityDestroyed(activity: Activity) = Unit
        }.also(application::registerActivityLifecycleCallbacks)
    }

    /** Hands a running activity's new intent (a link reaching a singleTask activity) to the observers. */
    fun onNewIntent(intent: Intent) {
        Notifier.notifyActivityStateChange(AppState.ACTIVITY_ON_NEW_INTENT, intent)
        SdkInstanceManager.getAllInstances().values.forEach {
            Notifier.notifyActivityStateChange(AppState.ACTIVITY_ON_NEW_INTENT, intent, it)
        }
    }

    fun addBackgroundListener(listener: AppBackgroundListenerInternal) {
        backgroundListeners.add(listener)
    }

    fun removeBackgroundListener(listener: AppBackgroundListenerInternal) {
        backgroundListeners.remove(listener)
    }

    /** Stops watching once no instance is left. */
    @Synchronized
    fun deInitialiseObservers(application: Application) {
        if (SdkInstanceManager.getAllInstances().size > 1) return
        callbacks?.let(application::unregisterActivityLifecycleCallbacks)
        callbacks = null
        startedActivities = 0
        foregroundIntent = null
    }
}
