package com.moengage.core

import android.content.Intent
import com.moengage.core.internal.lifecycle.LifecycleManager

/**
 * Whether the app is in the foreground, and the activity intents the SDK can't observe itself.
 */
public object MoEAppStateHelper {
    /**
     * Any state the lifecycle manager doesn't report as foreground counts as background.
     */
    @JvmStatic
    public fun isAppBackground(): Boolean = !LifecycleManager.isAppForeground()

    /** To be called from a running activity's onNewIntent, so that a link reaching it is handled. */
    @JvmStatic
    public fun onNewIntent(intent: Intent): Unit = LifecycleManager.onNewIntent(intent)
}
