package com.moengage.core.internal.storage

import android.content.Context
import com.moengage.core.internal.model.SdkInstance
import java.io.File
import java.io.InputStream

/**
 * Files an instance keeps, by directory, under the app's files directory.
 */
internal class FileManager(context: Context, sdkInstance: SdkInstance) {
    /**
     * Each instance gets its own subtree, keyed by instanceId.
     */
    private val root = File(context.filesDir, "moengage/${sdkInstance.instanceMeta.instanceId}")

    /** Writes the stream to the file; null when it can't be written. */
    fun saveFile(directoryName: String, fileName: String, inputStream: InputStream): File? = try {
        // Creates missing directories and overwrites an existing file. The stream is read to the
        // end but not closed here.
        File(File(root, directoryName).apply { mkdirs() }, fileName).also { file ->
            file.outputStream().use { inputStream.copyTo(it) }
        }
    } catch (_: Exception) {
        null
    }

    fun fileExistsInDirectory(directoryName: String, fileName: String): Boolean = File(File(root, directoryName), fileName).exists()

    /**
     * Null when the file is absent.
     */
    fun getFileByName(directoryName: String, fileName: String): File? =
        File(File(root, directoryName), fileName).takeIf { it.exists() }
}
