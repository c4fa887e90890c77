package com.moengage.inapp.internal.usersession

import android.content.Context
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.notifier.userstate.UserStateData
import com.moengage.inapp.internal.observers.InAppUserStateObserver
import com.moengage.core.internal.notifier.state.UserState as SessionState
import com.moengage.core.internal.notifier.state.UserStateData as SessionStateData

/**
 * A new session shows its session-triggered in-app in the foreground; in the background those
 * campaigns are logged as not shown, and the test events and stats are synced. The user-state
 * observer of the older notifier does this for a session change.
 */
internal class UserSessionChangeHandler {

    /**
     * Relays to the older notifier's observer as SESSION_CHANGED, keeping the caller's async flag
     * and payload. A new observer is built on each call.
     */
    fun onSessionChanged(context: Context, sdkInstance: SdkInstance, data: UserStateData) =
        InAppUserStateObserver(context, sdkInstance)
            .onStateChange(SessionStateData(SessionState.SESSION_CHANGED, data.shouldHandleAsync, data.data))
}
