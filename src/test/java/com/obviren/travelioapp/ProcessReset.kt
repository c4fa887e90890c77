package com.obviren.travelioapp

import androidx.work.impl.WorkManagerImpl
import org.robolectric.internal.ClassTracker
import org.robolectric.internal.ShadowProvider
import org.robolectric.util.ReflectionHelpers

/**
 * Robolectric runs every test in one process but creates the Application anew, and
 * MainApplication initialises WorkManager once per process, as an app does. After each test this
 * forgets that process-wide instance, as a new process would.
 */
class ProcessReset : ShadowProvider {
    override fun reset(classTracker: ClassTracker?) {
        ReflectionHelpers.setStaticField(WorkManagerImpl::class.java, "sDefaultInstance", null)
        ReflectionHelpers.setStaticField(WorkManagerImpl::class.java, "sDelegatedInstance", null)
    }

    override fun getProvidedPackageNames(): Array<String> = emptyArray()

    override fun getShadows(): Collection<Map.Entry<String, String>> = emptyList()
}
