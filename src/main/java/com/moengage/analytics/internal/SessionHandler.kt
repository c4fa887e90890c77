package com.moengage.analytics.internal

import android.content.Context
import android.net.Uri
import com.moengage.core.internal.cache.CachedInstanceProvider
import com.moengage.core.internal.lifecycle.LifecycleManager
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.analytics.TrafficSource
import com.moengage.core.internal.model.analytics.UserSession
import com.moengage.core.internal.model.analytics.isNotEmpty
import com.moengage.core.internal.notifier.Notifier
import com.moengage.core.internal.notifier.appstate.AppState
import com.moengage.core.internal.notifier.appstate.AppStateObserver
import com.moengage.core.internal.utils.currentMillis
import com.moengage.core.internal.utils.isoString
import java.util.UUID

/**
 * Tracks the user's session: a session starts when the app comes to the foreground and none is
 * active, with the traffic source of the activity that brought it there, and expires once the app
 * has been in the background for longer than the account's inactive duration.
 */
internal class SessionHandler private constructor(private val sdkInstance: SdkInstance) {
    /**
     * Volatile so getSession() sees the latest session without taking the lock that the state
     * callbacks hold.
     */
    @Volatile
    private var session: UserSession? = null

    fun getSession(): UserSession? = session

    /** Starts a new session unless the current one is still active. */
    @Synchronized
    fun onAppForeground() {
        val current = session
        // Seconds to milliseconds: a duration of 1800 gives 1,800,000 ms.
        val inactiveMillis = sdkInstance.remoteConfig.sessionInActiveDuration * 1000
        // Only a gap strictly longer than the duration expires; a gap of exactly the duration
        // keeps the session.
        if (current == null || currentMillis() - current.lastInteractionTime > inactiveMillis) {
            // Read only for a new session, so the source belongs to the activity that started it.
            val source = trafficSource(LifecycleManager.foregroundIntent?.data)
            val newSession = UserSession(UUID.randomUUID().toString(), isoString(currentMillis()), source, currentMillis())
            session = newSession
            // Observers hear only of new sessions, not of a continued one.
            Notifier.onSessionChanged(sdkInstance, newSession)
        } else {
            current.lastInteractionTime = currentMillis()
        }
    }

    /** The UTM parameters of the URI that opened the app, with the URI; null when it has none. */
    private fun trafficSource(uri: Uri?): TrafficSource? {
        // getQueryParameter throws on an opaque URI such as a mailto: one, so only hierarchical
        // URIs are read.
        if (uri == null || !uri.isHierarchical) return null
        return TrafficSource(
            source = uri.getQueryParameter("utm_source"),
            medium = uri.getQueryParameter("utm_medium"),
            campaignName = uri.getQueryParameter("utm_campaign"),
            campaignId = uri.getQueryParameter("utm_id"),
            sourceUrl = uri.toString(),
            content = uri.getQueryParameter("utm_content"),
            term = uri.getQueryParameter("utm_term")
        ).takeIf { it.isNotEmpty() }
    }

    /** Marks the last interaction; the session expires from here. */
    @Synchronized
    fun onAppBackground() {
        // Does nothing when no session exists yet.
        session?.lastInteractionTime = currentMillis()
    }

    companion object {
        private val handlers = CachedInstanceProvider<SessionHandler>()

        /** The instance's handler; made on first use, it follows the app's foreground and background. */
        fun getHandler(context: Context, sdkInstance: SdkInstance): SessionHandler =
            handlers.getOrPut(sdkInstance.instanceMeta.instanceId) {
                // The observer is added only when the handler is made, so each instance gets
                // exactly one.
                SessionHandler(sdkInstance).also { handler ->
                    Notifier.addAppStateObserver(sdkInstance, AppStateObserver {
                        when (it.state) {
                            AppState.APP_FOREGROUND -> handler.onAppForeground()
                            AppState.APP_BACKGROUND -> handler.onAppBackground()
                            else -> Unit
                        }
                    })
                }
            }

        fun removeInstance(instanceId: String) = handlers.removeInstance(instanceId)
    }
}
