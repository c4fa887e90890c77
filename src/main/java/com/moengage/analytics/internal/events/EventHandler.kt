/*
 * Contract for tracking one named event with its properties.
 */
package com.moengage.analytics.internal.events

import android.content.Context
import com.moengage.core.Properties

internal interface EventHandler {
    fun trackEvent(context: Context, action: String, properties: Properties)
}
