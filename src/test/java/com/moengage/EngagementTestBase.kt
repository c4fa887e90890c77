/*
 * Shared setup for the engagement SDK tests: one EngagementApiServer runs for the whole class and
 * its URL is placed in the moengage.base.url system property, which is cleared and the server
 * closed afterwards. Subclasses get the application, its engagement instance and a polling wait.
 */
package com.moengage

import com.obviren.travelioapp.MainApplication
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.robolectric.RuntimeEnvironment
import standin.EngagementApiServer

/** The engagement backend stand-in, which the app's default instance is pointed at before it starts. */
abstract class EngagementTestBase {
    companion object {
        @JvmStatic
        protected lateinit var server: EngagementApiServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = EngagementApiServer()
            System.setProperty("moengage.base.url", server.url())
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            System.clearProperty("moengage.base.url")
            server.close()
        }
    }

    protected val app get() = RuntimeEnvironment.getApplication() as MainApplication
    protected val instance get() = app.engagementInstance!!

    /**
     * Polls every 10 ms for up to five seconds, then asserts once more so a timeout fails the
     * test.
     */
    protected fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertTrue(condition())
    }
}
