/*
 * Saves an uncaught exception's stack trace into the store of each SDK instance whose remote
 * config has crash tracking on, then passes the exception to the handler that was installed before
 * this one.
 */
package com.moengage.core.internal.debugger.crashtracker

import android.content.Context
import android.util.Log
import com.moengage.core.internal.SdkInstanceManager
import com.moengage.core.internal.model.database.entity.CrashDataEntity
import com.moengage.core.internal.utils.coreRepository
import com.moengage.core.internal.utils.currentMillis
import java.util.UUID

/**
 * Stores an uncaught exception's trace for every instance that tracks crashes (once per trace),
 * then hands the exception to the previous handler.
 */
internal class CrashExceptionHandler(
    private val context: Context,
    private val previousHandler: Thread.UncaughtExceptionHandler?
) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        // Any failure while saving is swallowed, so the previous handler below is still reached
        // and the app's usual crash handling runs.
        try {
            val trace = Log.getStackTraceString(throwable)
            SdkInstanceManager.getAllInstances().values
                .filter { it.remoteConfig.crashTrackerConfig.status }
                .forEach { sdkInstance ->
                    val repository = sdkInstance.coreRepository(context)
                    // The match is on the whole trace text, so the same crash coming again is kept
                    // once per instance.
                    if (!repository.isCrashDataSaved(trace)) {
                        repository.saveCrashData(CrashDataEntity(-1, trace, currentMillis(), UUID.randomUUID().toString()))
                    }
                }
        } catch (_: Throwable) {
        }
        previousHandler?.uncaughtException(thread, throwable)
    }
}
