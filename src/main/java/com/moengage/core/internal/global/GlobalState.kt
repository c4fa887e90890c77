/*
 * Process-wide flags, plus a lazily built thread pool that every SDK instance in the process
 * shares.
 */
package com.moengage.core.internal.global

import android.content.Context
import android.content.pm.ApplicationInfo
import com.moengage.core.internal.executor.getThreadFactory
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Process-wide flags, set when the SDK starts.
 */
internal object GlobalState {
    @Volatile
    var isDebugBuild: Boolean = false

    @Volatile
    var isIntegrationValidatorEnabled: Boolean = true

    fun initialise(context: Context) {
        // True when the application info carries the debuggable flag, as debug builds do.
        isDebugBuild = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }
}

/**
 * Process-wide resources.
 */
internal object GlobalResources {
    /**
     * Created on first access; a cached pool starts threads as needed and reuses idle ones.
     */
    val executor: Executor by lazy { Executors.newCachedThreadPool(getThreadFactory("Global")) }
}
