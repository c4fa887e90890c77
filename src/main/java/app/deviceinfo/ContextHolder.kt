/*
 * Holds the Context that readers such as BatteryCapacityReader need.
 */
package app.deviceinfo

import android.content.Context

class ContextHolder(
    val context: Context
)
