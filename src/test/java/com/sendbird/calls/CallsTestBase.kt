package com.sendbird.calls

import android.os.Looper
import com.obviren.travelioapp.MainApplication
import com.sendbird.calls.internal.SendBirdCallMain
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.CallsApiServer

/** The calls backend stand-in, which the app's calls SDK is pointed at before the app starts. */
abstract class CallsTestBase {
    companion object {
        @JvmStatic
        protected lateinit var server: CallsApiServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = CallsApiServer()
            System.setProperty(SendBirdCallMain.CALLS_URL_PROPERTY, server.url())
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            System.clearProperty(SendBirdCallMain.CALLS_URL_PROPERTY)
            server.close()
        }
    }

    protected val app get() = RuntimeEnvironment.getApplication() as MainApplication

    /** Waits, letting the main thread run, until [condition] holds. */
    protected fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue(condition())
    }
}
