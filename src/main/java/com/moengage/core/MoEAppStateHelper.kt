package com.moengage.core

import com.moengage.core.internal.lifecycle.LifecycleManager

/**
 * Whether the app is in the foreground.
 */
public object MoEAppStateHelper {
    @JvmStatic
    public fun isAppBackground(): Boolean = !LifecycleManager.isAppForeground()
}
