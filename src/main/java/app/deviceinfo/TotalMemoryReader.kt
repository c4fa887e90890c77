/*
 * Reports the device's total memory in bytes from ActivityManager.MemoryInfo.
 */
package app.deviceinfo

import android.app.ActivityManager

class TotalMemoryReader(
    private val memoryHolder: ActivityManagerHolder
): () -> Any {
    override fun invoke(): Any {
        // getMemoryInfo fills the fresh MemoryInfo in place, and also hands back that filled
        // object so totalMem can be read.
        return ActivityManager.MemoryInfo().also {
            memoryHolder.let {
                    manager ->
                manager.activityManager.getMemoryInfo(it)
            }
        }.totalMem
    }
}
