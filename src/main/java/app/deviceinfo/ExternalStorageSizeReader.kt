/*
 * Returns external storage capacity in bytes as block count times block size, e.g. 1000 × 4096 =
 * 4,096,000.
 */
package app.deviceinfo

class ExternalStorageSizeReader(
    private val storageStats: StorageStats
): () -> Any {
    override fun invoke(): Any {
        return storageStats.externalStorageStats.blockCountLong *
                storageStats.externalStorageStats.blockSizeLong
    }
}
