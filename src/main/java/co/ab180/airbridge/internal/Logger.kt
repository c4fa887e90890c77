package co.ab180.airbridge.internal

import android.util.Log

/**
 * The SDK's log; lines below [level] are dropped.
 */
internal class Logger {
    @Volatile
    var level: Int = Log.INFO

    fun log(message: String) {
        if (level <= Log.INFO) Log.i("Airbridge", message)
    }
}

internal val logger = Logger()
