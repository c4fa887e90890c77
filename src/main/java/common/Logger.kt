package common

import android.util.Log

/**
 * Logs debug lines under one tag.
 */
internal class Logger(private val tag: String) {
    /**
     * Writes at debug level only, under the tag given at construction.
     */
    fun log(message: String) {
        Log.d(tag, message)
    }
}
