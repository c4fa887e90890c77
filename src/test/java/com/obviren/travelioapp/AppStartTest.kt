/*
 * Starts the app's activities under Robolectric and checks, through the application's React Native
 * host, which native modules are registered, which JS components were started and that the
 * perf-logger module times a trace called by name.
 */
package com.obviren.travelioapp

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * Read on each access, since Robolectric creates a new Application for every test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MainApplication

    @Test
    fun launchesMainActivityWithThePackagesModules() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val host = app.reactNativeHost
        // Comparing lists also checks the order in which the module names are iterated, not only
        // which are present.
        assertEquals(listOf("FirebasePerfLogger", "Compressor", "RNShare"), host.nativeModules.keys.toList())
        assertEquals(listOf("travelioapp"), host.startedComponents)
    }

    @Test
    fun startsIncomingCallActivityWithItsComponentName() {
        Robolectric.buildActivity(IncomingCallActivity::class.java).setup()
        assertEquals(listOf("IncomingCall"), app.reactNativeHost.startedComponents)
    }

    @Test
    fun perfLoggerTimesATraceCalledFromJs() {
        val host = app.reactNativeHost
        host.invoke("FirebasePerfLogger", "startTrace", "search")
        host.invoke("FirebasePerfLogger", "stopTrace", "search")
        // A second stop for the same name finds no running trace, so it logs the not-started
        // message that is checked below.
        host.invoke("FirebasePerfLogger", "stopTrace", "search")
        val logs = ShadowLog.getLogsForTag("FirebasePerfLogger").map { it.msg }
        assertTrue(logs[0], logs[0].matches(Regex("Trace search took \\d+ ms")))
        assertEquals("Trace search was not started", logs[1])
    }
}
