/*
 * Pairs the StatFs objects for internal and external storage used by the two size readers.
 */
package app.deviceinfo

import android.os.StatFs

class StorageStats(
    val internalStorageStats: StatFs,
    val externalStorageStats: StatFs,
)
