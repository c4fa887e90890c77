/*
 * Drives the app's calls SDK end to end against the local calls server from CallsTestBase: signing
 * in and out, registering push tokens, ringing from an FCM push, a log upload the server asks for,
 * per-call custom items and paging the call log. Every SDK call reports through a callback, so the
 * helpers store the callback's value in an AtomicReference and poll it with waitFor, which also
 * runs the main looper so that callbacks posted there are delivered. Tests that need a current
 * user call signIn before anything else.
 */
package com.sendbird.calls

import com.obviren.travelioapp.R
import com.sendbird.calls.handler.SendBirdCallListener
import com.sendbird.calls.internal.SendBirdCallMain
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CallsClientTest : CallsTestBase() {
    /** Runs [call], handing it a way to report, and waits (letting the main thread run) for it. */
    private fun <T> await(call: ((T) -> Unit) -> Unit): T {
        // Wrapping the value in Result lets a null value count as delivered: the reference is set
        // as soon as the callback runs, even when T is nullable, such as an absent error.
        val result = AtomicReference<Result<T>>()
        call { result.set(Result.success(it)) }
        // If the callback never runs, the final assertion in waitFor fails after its default 10
        // seconds rather than hanging the test.
        waitFor { result.get() != null }
        return result.get().getOrThrow()
    }

    private fun signIn(userId: String): User {
        // The nickname is the user ID with its first letter capitalised, so a lower-case ID gets a
        // capitalised nickname, which the sign-out test checks.
        val token = server.issueAccessToken(userId, userId.replaceFirstChar { it.uppercase() })
        val (user, e) = await<Pair<User?, SendBirdException?>> { done ->
            SendBirdCall.authenticate(AuthenticateParams(userId).setAccessToken(token)) { user, e -> done(user to e) }
        }
        // Any sign-in error fails the test here, so callers always get a non-null user.
        assertNull(e)
        return user!!
    }

    /**
     * Turns a CompletionHandler callback into the error it reported, or null on success.
     */
    private fun completion(call: (com.sendbird.calls.handler.CompletionHandler) -> Unit): SendBirdException? =
        await<SendBirdException?> { done -> call { done(it) } }

    @Test
    fun theAppInitialisesTheSdkWithItsAppIdAndAnEmptyIdFails() {
        // The SDK already holds the app's ID because the application initialised it at startup;
        // initialising again with that ID returns true, while an empty ID returns false.
        assertEquals(app.getString(R.string.calls_app_id), SendBirdCall.applicationId)
        assertFalse(SendBirdCall.init(app, ""))
        assertTrue(SendBirdCall.init(app, app.getString(R.string.calls_app_id)))
    }

    @Test
    fun signingInGivesTheUserABadTokenTheErrorAndSigningOutForgetsIt() {
        // A valid token exists for this user, yet authenticating with a different token string is
        // refused with the code checked below and leaves no current user.
        server.issueAccessToken("ayu", "Ayu")
        val (rejected, error) = await<Pair<User?, SendBirdException?>> { done ->
            SendBirdCall.authenticate(AuthenticateParams("ayu").setAccessToken("forged")) { user, e -> done(user to e) }
        }
        assertNull(rejected)
        assertEquals(400302, error!!.code)
        assertNull(SendBirdCall.currentUser)

        assertEquals("Ayu", signIn("ayu").nickname)
        assertEquals("ayu", SendBirdCall.currentUser!!.userId)
        // A null completion error means sign-out succeeded, after which currentUser is null again.
        assertNull(completion { SendBirdCall.deauthenticate(it) })
        assertNull(SendBirdCall.currentUser)
    }

    @Test
    fun pushTokensAreRegisteredUniquelyAndUnregistered() {
        // Registering a token before anyone has signed in fails with the code checked here.
        assertEquals(1800303, completion { SendBirdCall.registerPushToken("fcm-1", false, it) }!!.code)
        signIn("citra")
        // With the second argument false, tokens accumulate: after two registrations the server
        // holds both.
        assertNull(completion { SendBirdCall.registerPushToken("fcm-1", false, it) })
        assertNull(completion { SendBirdCall.registerPushToken("fcm-2", false, it) })
        assertEquals(setOf("fcm-1", "fcm-2"), server.pushTokens("citra"))
        // With the second argument true, the new token replaces the user's other tokens, leaving
        // only this one.
        assertNull(completion { SendBirdCall.registerPushToken("fcm-3", true, it) })
        assertEquals(setOf("fcm-3"), server.pushTokens("citra"))
        assertNull(completion { SendBirdCall.unregisterPushToken("fcm-3", it) })
        // Unregistering a token the server no longer holds fails with the code checked here.
        assertEquals(400202, completion { SendBirdCall.unregisterPushToken("fcm-3", it) }!!.code)
        assertNull(completion { SendBirdCall.registerPushToken("fcm-4", false, it) })
        // Removes every token the user still has, here the one just registered, leaving an empty
        // set.
        assertNull(completion { SendBirdCall.unregisterAllPushTokens(it) })
        assertEquals(emptySet<String>(), server.pushTokens("citra"))
    }

    @Test
    fun aDialPushedByFcmRingsTheListenerAndAnUnparsablePushIsRefused() {
        signIn("ayu")
        assertNull(completion { SendBirdCall.registerPushToken("fcm-ayu", true, it) })
        val ringing = CopyOnWriteArrayList<DirectCall>()
        // Collects each call the SDK reports as ringing for the signed-in user.
        SendBirdCall.addListener("app", object : SendBirdCallListener() {
            override fun onRinging(call: DirectCall) {
                ringing += call
            }
        })
        // Budi calls from another device; Ayu's app is not connected, so the backend pushes by FCM.
        val budi = SendBirdCallMain(app, SendBirdCall.applicationId)
        val budiToken = server.issueAccessToken("budi", "Budi")
        await<User?> { done -> budi.authenticate(SendBirdCall.applicationId, AuthenticateParams("budi").setAccessToken(budiToken)) { user, _ -> done(user) } }
        // Only the call from the dial callback is kept; its ID is compared with the ringing call
        // below.
        val dialed = await<DirectCall?> { done -> budi.dial(DialParams("ayu"), { call, _ -> done(call) }) }
        // The server records, per push token, the FCM messages it sends; the test waits for the
        // first one and passes its data map to the SDK.
        waitFor { server.fcmMessages("fcm-ayu").isNotEmpty() }
        val push = server.fcmMessages("fcm-ayu").first()

        // True means the SDK recognised the data as its own; the ringing callback arrives later,
        // hence the wait.
        assertTrue(SendBirdCall.handleFirebaseMessageData(push))
        waitFor { ringing.isNotEmpty() }
        // The same push delivered again is dropped.
        assertTrue(SendBirdCall.handleFirebaseMessageData(push))
        assertEquals(dialed!!.callId, ringing.single().callId)
        assertEquals("budi", ringing.single().caller!!.userId)
        // getCall returns the same object the listener received, looked up by call ID.
        assertEquals(ringing.single(), SendBirdCall.getCall(dialed.callId!!))
        assertEquals(1, ringing.size)

        // Data without the SDK's payload returns false, and so does a webhook command whose type
        // the SDK does not know.
        assertFalse(SendBirdCall.handleFirebaseMessageData(mapOf("title" to "Trip reminder")))
        assertFalse(SendBirdCall.handleWebhookCommand("""{"sendbird_call":{"cmd":"CALL","type":"unheard_of","payload":{}}}"""))
        // This caller instance is not in CallsTestBase's list of other devices, so the base
        // teardown would not sign it out.
        budi.deauthenticate(null)
    }

    @Test
    fun theServerAsksForTheLogsAndGetsThemWithPushTokensMasked() {
        signIn("fajar")
        assertNull(completion { SendBirdCall.registerPushToken("fcm-secret", false, it) })
        // The command asks for logs at verbose level; it is accepted at once and uploaded later,
        // so the test waits for the server to receive it.
        assertTrue(SendBirdCall.handleWebhookCommand("""{"sendbird_call":{"cmd":"UTIL","type":"log","payload":{"log_level":"verbose"}}}"""))
        waitFor { server.received("debug_logs").isNotEmpty() }
        val uploaded = server.received("debug_logs").single().toString()
        // The uploaded body must show push tokens masked, so the registered token's value never
        // appears in it.
        assertTrue(uploaded.contains("push_token:***"))
        assertFalse(uploaded.contains("push_token:fcm-secret"))
    }

    @Test
    fun customItemsAreUpdatedAndDeletedByCallId() {
        signIn("dewi")
        // Adds an ended call between the two users directly on the server and returns its ID, so
        // custom items can be set without placing a call.
        val callId = server.addEndedCall("dewi", "budi", false, "completed", System.currentTimeMillis())
        // Turns a CustomItemsHandler callback (items, affected keys, error) into a Triple.
        fun items(call: (com.sendbird.calls.handler.CustomItemsHandler) -> Unit) =
            await<Triple<Map<String, String>?, List<String>?, SendBirdException?>> { done -> call { items, keys, e -> done(Triple(items, keys, e)) } }

        val updated = items { SendBirdCall.updateCustomItems(callId, mapOf("seat" to "12A", "meal" to "veg"), it) }
        assertEquals(mapOf("seat" to "12A", "meal" to "veg"), updated.first)
        assertEquals(setOf("seat", "meal"), updated.second!!.toSet())
        val deleted = items { SendBirdCall.deleteCustomItems(callId, setOf("meal"), it) }
        // Deleting returns the items left and the keys removed: deleting meal from {seat, meal}
        // leaves {seat=12A} and reports [meal].
        assertEquals(mapOf("seat" to "12A") to listOf("meal"), deleted.first to deleted.second)
        assertEquals(mapOf("seat" to "12A"), server.customItems(callId))
        assertEquals(emptyMap<String, String>(), items { SendBirdCall.deleteAllCustomItems(callId, it) }.first)
        // An unknown call ID fails with the code checked here; items and keys are then not
        // examined.
        assertEquals(1800208, items { SendBirdCall.updateCustomItems("no-such-call", mapOf("a" to "b"), it) }.third!!.code)
    }

    @Test
    fun theCallLogQueryPagesUntilTheLastPage() {
        signIn("eka")
        val now = System.currentTimeMillis()
        // Three calls made by this user 1, 2 and 3 seconds ago, so newest-first order is the order
        // of ids.
        val ids = (1..3).map { server.addEndedCall("eka", "budi", false, "completed", now - it * 1000L) }
        // Here this user is the callee, so the CALLER filter leaves this call out and only three
        // logs match.
        server.addEndedCall("budi", "eka", true, "declined", now - 10_000)
        val query = SendBirdCall.createDirectCallLogListQuery(
            DirectCallLogListQuery.Params().setLimit(2).setMyRole(DirectCallUserRole.CALLER)
        )
        fun page() = await<List<DirectCallLog>?> { done -> query.next { logs, _ -> done(logs) } }
        // Limit 2 over three matching logs: the first page holds the two newest, the second the
        // oldest, and hasNext is then false.
        assertEquals(ids.take(2), page()!!.map { it.callId })
        assertTrue(query.hasNext())
        val last = page()!!
        assertEquals(listOf(ids[2]), last.map { it.callId })
        assertEquals(DirectCallUserRole.CALLER, last.single().myRole)
        assertEquals("budi", last.single().getCallee()!!.userId)
        assertFalse(query.hasNext())
        // Calling next after the last page yields an empty list, not null or an error.
        assertEquals(emptyList<DirectCallLog>(), page())
    }
}
