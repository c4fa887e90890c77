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
 * the last stopped one sends it to the background. Observers of every instance hear of it. An
 * activity brought back from the background may still get the intent that brought it (onNewIntent
 * comes after onStart), so its return is told once that intent came or the activity resumed. Before
 * Android 9 that intent comes while the activity is still stopped: it is kept for the return.
 */
internal object LifecycleManager {
    private var startedActivities = 0
    private var callbacks: Application.ActivityLifecycleCallbacks? = null
    private val backgroundListeners = CopyOnWriteArraySet<AppBackgroundListenerInternal>()
    private var activityCreated = false
    private var returning = false
    private var intentWhileStopped: Intent? = null
    private var changingConfiguration = false

    /** The intent that last brought the app to the foreground: a created activity's or a new one. */
    @Volatile
    var foregroundIntent: Intent? = null
        private set

    fun isAppForeground(): Boolean = startedActivities > 0

    @Synchronized
    fun initialise(application: Application) {
        if (callbacks != null) return
        callbacks = object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activityCreated = true
                Notifier.notifyActivityStateChange(AppState.ACTIVITY_CREATED, activity)
                SdkInstanceManager.getAllInstances().values.forEach {
                    Notifier.notifyActivityStateChange(AppState.ACTIVITY_CREATED, activity, it)
                }
            }

            override fun onActivityStarted(activity: Activity) {
                val created = activityCreated
                activityCreated = false
                if (startedActivities++ == 0 && !changingConfiguration) {
                    val intent = if (created) activity.intent else intentWhileStopped
                    if (created || intent != null) onForeground(intent) else returning = true
                }
                changingConfiguration = false
            }

            override fun onActivityStopped(activity: Activity) {
                changingConfiguration = activity.isChangingConfigurations
                if (startedActivities > 0 && --startedActivities == 0 && !changingConfiguration) {
                    returning = false
                    Notifier.onAppBackground()
                    SdkInstanceManager.getAllInstances().values.forEach { Notifier.onAppBackground(it) }
                    backgroundListeners.forEach { it.onAppBackground(activity.applicationContext) }
                }
            }

            override fun onActivityResumed(activity: Activity) {
                if (returning) onForeground(null)
            }

            override fun onActivityPaused(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
            override fun onActivityDestroyed(activity: Activity) = Unit
        }.also(application::registerActivityLifecycleCallbacks)
    }

    private fun onForeground(intent: Intent?) {
        returning = false
        intentWhileStopped = null
        foregroundIntent = intent
        Notifier.onAppForeground()
        SdkInstanceManager.getAllInstances().values.forEach { Notifier.onAppForeground(it) }
    }

    /** Hands a running activity's new intent (a link reaching a singleTask activity) to the observers. */
    fun onNewIntent(intent: Intent) {
        if (returning) onForeground(intent) else if (startedActivities == 0) intentWhileStopped = intent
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
        activityCreated = false
        returning = false
        intentWhileStopped = null
        changingConfiguration = false
        foregroundIntent = null
    }
}
