package com.sendbird.calls

import android.os.Looper
import com.obviren.travelioapp.MainApplication
import com.sendbird.calls.handler.SendBirdCallListener
import com.sendbird.calls.internal.SendBirdCallMain
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import standin.CallsApiServer

/**
 * The calls backend stand-in, which the app's calls SDK is pointed at before the app starts, and
 * other users' devices signed in to it.
 */
abstract class CallsTestBase {
    companion object {
        @JvmStatic
        protected lateinit var server: CallsApiServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = CallsApiServer()
            // The URL property is set before any test's application starts, so the app's calls SDK
            // reaches this server.
            System.setProperty(SendBirdCallMain.CALLS_URL_PROPERTY, server.url())
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            // The property is cleared before the server closes, so a later class never reads the
            // URL of a closed server.
            System.clearProperty(SendBirdCallMain.CALLS_URL_PROPERTY)
            server.close()
        }
    }

    protected val app get() = RuntimeEnvironment.getApplication() as MainApplication

    private val others = mutableListOf<SendBirdCallMain>()
    private var users = 0

    /**
     * Ends the calls still going on every device and lets them close here, so that nothing of
     * theirs runs in a later test's application.
     */
    @After
    fun endCallsAndSignOthersOut() {
        // The app's own instance comes from a static field on SendBirdCall. It is null when a test
        // never signed the app in, and listOfNotNull then drops it.
        val mains = others + listOfNotNull(ReflectionHelpers.getStaticField<SendBirdCallMain?>(SendBirdCall::class.java, "_instance"))
        val calls = mains.flatMap { it.callManager.getOngoingCalls() }
        calls.forEach { it.end() }
        waitFor { calls.all { it.isEnded } }
        // The pause and the main-looper run let work posted by the ending calls finish within this
        // test.
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
        // Only the other devices are signed out. The app's own instance is left as it is.
        others.forEach { it.deauthenticate(null) }
    }

    /** A signed-in user on another device, connected, with the calls that ring for them. */
    protected class Device(val main: SendBirdCallMain) {
        val ringing = CopyOnWriteArrayList<DirectCall>()
    }

    protected fun device(name: String): Device {
        // The counter and nanoTime keep each user id unique on the shared server, even when the
        // same name is used twice.
        val userId = "$name-${users++}-${System.nanoTime()}"
        val token = server.issueAccessToken(userId, name)
        val main = SendBirdCallMain(app, SendBirdCall.applicationId).also { others += it }
        val device = Device(main)
        val user = AtomicReference<User>()
        main.authenticate(SendBirdCall.applicationId, AuthenticateParams(userId).setAccessToken(token)) { u, _ -> user.set(u) }
        // If sign-in never calls back with a user, waitFor fails the test after its timeout.
        waitFor { user.get() != null }
        // The ringing listener is added before the websocket connects, so a ring that arrives on
        // connect is still recorded.
        main.addListener("test", object : SendBirdCallListener() {
            override fun onRinging(call: DirectCall) {
                device.ringing += call
            }
        })
        val connected = AtomicReference<Boolean>()
        main.connectWebSocket { connected.set(true) }
        waitFor { connected.get() == true }
        return device
    }

    protected val Device.userId get() = main.getCurrentUser()!!.userId

    /** Waits, letting the main thread run, until [condition] holds. */
    protected fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        // The deadline bounds the loop. With the default 10_000 ms and 5 ms sleeps, that is about
        // 2000 rounds at most.
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // The condition is checked once more here, so it passes if it turned true at the last
        // moment and fails the test otherwise.
        assertTrue(condition())
    }
}
