/*
 * Carries an ActivityManager instance for code that takes it as a constructor dependency.
 */
package app.deviceinfo

import android.app.ActivityManager

class ActivityManagerWrapper(
    val activityManager: ActivityManager
)
