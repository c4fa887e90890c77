package com.moengage.core.internal

import android.app.Application
import android.content.Context
import com.moengage.core.internal.data.reports.ReportSyncTriggerPoint
import com.moengage.core.internal.data.reports.ReportsManager
import com.moengage.core.internal.lifecycle.LifecycleManager
import com.moengage.core.internal.listeners.AppBackgroundListenerInternal
import com.moengage.core.internal.model.SdkInstance

/**
 * An instance's core work on app events: when the app goes to the background, its tracked data
 * is batched and sent.
 */
internal class CoreController(private val sdkInstance: SdkInstance) : AppBackgroundListenerInternal {
    /**
     * Registering in init means the controller hears every backgrounding until it is removed as a
     * listener.
     */
    init {
        LifecycleManager.addBackgroundListener(this)
    }

    /**
     * forceBatch is false, so no batch is written when nothing is pending.
     */
    override fun onAppBackground(context: Context) {
        ReportsManager.createBatchAndAsyncServerSync(context, sdkInstance, ReportSyncTriggerPoint.APP_BACKGROUND, false)
    }

    fun removeObserverCallbacks(application: Application) {
        LifecycleManager.removeBackgroundListener(this)
    }
}
