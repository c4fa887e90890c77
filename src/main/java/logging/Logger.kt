/*
 * Writes debug and error lines to the Android log under one fixed tag.
 */
package logging

import android.util.Log

/**
 * The scan SDK's log.
 */
class Logger {
    fun log(message: String) {
        Log.d(TAG, message)
    }

    fun logError(message: String) {
        Log.e(TAG, message)
    }

    private companion object {
        const val TAG = "Galnoren"
    }
}
