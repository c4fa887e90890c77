/*
 * Callback that receives SdkTrackingStateData when the tracking state changes.
 */
package com.moengage.core.internal.notifier.sdkstate

import com.moengage.core.internal.notifier.BaseObserver

internal fun interface SdkTrackingStateObserver : BaseObserver {
    fun onStateChange(data: SdkTrackingStateData)
}
