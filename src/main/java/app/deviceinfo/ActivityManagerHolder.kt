/*
 * Carries an ActivityManager so readers such as TotalMemoryReader can receive it.
 */
package app.deviceinfo

import android.app.ActivityManager

class ActivityManagerHolder(
    val activityManager: ActivityManager
)
