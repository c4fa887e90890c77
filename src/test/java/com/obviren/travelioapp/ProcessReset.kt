package com.obviren.travelioapp

import androidx.work.impl.WorkManagerImpl
import com.moengage.core.internal.SdkInstanceManager
import com.moengage.core.internal.debugger.crashtracker.CrashTrackerManager
import com.moengage.core.internal.initialisation.DeInitialisationHandler
import com.sendbird.calls.SendBirdCall
import com.sendbird.calls.internal.SendBirdCallMain
import org.robolectric.RuntimeEnvironment
import org.robolectric.internal.ClassTracker
import org.robolectric.internal.ShadowProvider
import org.robolectric.util.ReflectionHelpers

/**
 * Robolectric runs every test in one process but creates the Application anew, and
 * MainApplication sets up process-wide SDK state once per process, as an app does. After each
 * test this forgets that state (WorkManager's instance, the engagement SDK's instances, their
 * stores and the activity watcher, torn down as the SDK's de-initialisation does; the calls
 * SDK's instance), as a new process would.
 */
class ProcessReset : ShadowProvider {
    /**
     * Captured when the provider is created, and put back at the end of every reset.
     */
    private val defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()

    override fun reset(classTracker: ClassTracker?) {
        // WorkManager keeps its instance in two statics. Clearing both lets the next Application
        // initialise it again.
        ReflectionHelpers.setStaticField(WorkManagerImpl::class.java, "sDefaultInstance", null)
        ReflectionHelpers.setStaticField(WorkManagerImpl::class.java, "sDelegatedInstance", null)
        // The values are copied first because de-initialisation removes instances from this map.
        SdkInstanceManager.getAllInstances().values.toList().forEach {
            DeInitialisationHandler(it).deInitialiseSDK(RuntimeEnvironment.getApplication())
        }
        // Removal can finish later on other threads. This polls every 5 ms for at most 10 s, then
        // goes on even if instances remain.
        val deadline = System.currentTimeMillis() + 10_000
        while (SdkInstanceManager.getAllInstances().isNotEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(5)
        CrashTrackerManager.clearCache()
        // The calls SDK: the signed-in session is closed and the instance forgotten.
        ReflectionHelpers.getStaticField<SendBirdCallMain?>(SendBirdCall::class.java, "_instance")?.let {
            // Calls are cleared and the command sender destroyed before the instance is dropped,
            // so the forgotten instance is not left holding them.
            it.clearAllCalls()
            it.commandSender.destroy()
            ReflectionHelpers.setStaticField(SendBirdCall::class.java, "_instance", null)
        }
        // A test may replace the default handler. Restoring it keeps that handler out of later
        // tests.
        Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler)
    }

    /**
     * This provider adds no shadows and is used only for its reset hook.
     */
    override fun getProvidedPackageNames(): Array<String> = emptyArray()

    override fun getShadows(): Collection<Map.Entry<String, String>> = emptyList()
}
