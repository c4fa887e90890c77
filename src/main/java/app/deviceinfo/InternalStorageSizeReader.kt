/*
 * Returns internal storage capacity in bytes: the StatFs block count times its block size.
 */
package app.deviceinfo

class InternalStorageSizeReader(
    private val storageStats: StorageStats
): () -> Any {
    override fun invoke(): Any {
        return storageStats.internalStorageStats.blockCountLong *
                storageStats.internalStorageStats.blockSizeLong
    }
}
