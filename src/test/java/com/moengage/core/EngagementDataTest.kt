/*
 * Robolectric tests that run one SDK instance against a stub backend, using the app, instance,
 * server and waitFor members inherited from EngagementTestBase. They cover a raw row round trip
 * through the database adapter, identifying a user, a rejected JWT, crash capture and upload, and
 * feature usage metadata. Most tests act through a handler or ReportsManager, then either read
 * back through the core repository or inspect what the stub server received. Uploads run
 * asynchronously, so results that depend on the server are polled with waitFor instead of checked
 * right away.
 */
package com.moengage.core

import android.content.ContentValues
import android.os.Looper
import com.moengage.core.config.NetworkAuthorizationConfig
import com.moengage.core.internal.authorization.AuthenticationHandler
import com.moengage.core.internal.data.reports.ReportsManager
import com.moengage.core.internal.data.userattributes.UserIdentityHandler
import com.moengage.core.internal.debugger.crashtracker.CrashExceptionHandler
import com.moengage.core.internal.debugger.crashtracker.CrashSyncHandler
import com.moengage.core.internal.featureusage.FeaturesUsageTracker
import com.moengage.core.internal.model.database.QueryParams
import com.moengage.core.internal.model.database.WhereClause
import com.moengage.core.internal.notifier.Notifier
import com.moengage.core.internal.notifier.userstate.UserState
import com.moengage.core.internal.notifier.userstate.UserStateObserver
import com.moengage.core.internal.storage.StorageProvider
import com.moengage.core.internal.utils.coreRepository
import com.moengage.core.model.authentication.AuthenticationError
import com.moengage.core.model.authentication.ErrorData
import com.moengage.core.model.authentication.JwtError
import com.moengage.core.model.authentication.OnAuthenticationError
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.moengage.EngagementTestBase

@RunWith(RobolectricTestRunner::class)
class EngagementDataTest : EngagementTestBase() {
    /**
     * A getter rather than a stored value, so each access calls coreRepository with the current
     * instance and app instead of keeping one captured when the test object was built.
     */
    private val repository get() = instance.coreRepository(app)

    @Test
    fun theDatabaseRoundTripsRows() {
        // Works on the instance's database adapter directly, without the repository, so only the
        // adapter's insert, update, query and delete on CRASH_DATA are exercised.
        val db = StorageProvider.getDataAccessorForInstance(app, instance).dbAdapter
        val row = ContentValues().apply {
            put("trace", "java.lang.IllegalStateException")
            put("crash_time", 1_700_000_000_000)
            put("crash_id", "c-1")
        }
        // The returned row id is the key for every later step; the where clause below matches only
        // that row.
        val id = db.insert("CRASH_DATA", row)
        val where = WhereClause("_id = ?", arrayOf(id.toString()))
        // update returns the number of changed rows, which is 1 because the clause matches one
        // primary key.
        assertEquals(1, db.update("CRASH_DATA", ContentValues().apply { put("crash_id", "c-2") }, where))
        // query can return null, hence the !!; use closes the cursor once the block ends.
        db.query("CRASH_DATA", QueryParams(arrayOf("crash_id"), where))!!.use {
            assertTrue(it.moveToFirst())
            assertEquals("c-2", it.getString(0))
        }
        assertEquals(1, db.delete("CRASH_DATA", where))
        // Running the same clause after the delete must return zero rows.
        assertEquals(0, db.query("CRASH_DATA", QueryParams(arrayOf("_id"), where))!!.use { it.count })
    }

    @Test
    fun anIdentifiedUserIsStoredAndReportedToTheBackend() {
        val states = CopyOnWriteArrayList<UserState>()
        // A copy-on-write list lets the observer append from whatever thread it is called on while
        // the test thread reads it.
        Notifier.addUserStateObserver(instance, UserStateObserver { states += it.state })
        UserIdentityHandler(instance).identifyUser(app, mapOf("uid" to "traveller-7", "email" to "t7@example.com"))
        assertEquals(mapOf("uid" to "traveller-7", "email" to "t7@example.com"), repository.getUserIdentity())
        assertEquals("traveller-7", repository.getUserAttributeUniqueId())
        // Exactly one state change is expected, so a second notification for the same identify
        // call would fail here.
        assertEquals(listOf(UserState.USER_IDENTITY_SET), states.toList())
        // A lambda, so each call searches the server's requests again for the first report whose
        // identifiers include user_identities.
        val identified = { server.received("report", "TRAVELIO01").map { it["identifiers"].asJsonObject }.firstOrNull { it.has("user_identities") } }
        // The report is sent in the background, so the test polls until it appears.
        waitFor { identified() != null }
        assertEquals("t7@example.com", identified()!!["user_identities"].asJsonObject["email"].asString)
        // Waits until no batches remain, which shows the identity batch was removed after its
        // sync.
        waitFor { repository.getBatches(10).isEmpty() }
    }

    @Test
    fun aRejectedJwtIsInvalidatedAndTheAppIsTold() {
        // JWT is turned on for all users by replacing the config with a copy before the handler is
        // fetched, so the handler sees the new setting.
        instance.initConfig.networkRequestConfig = instance.initConfig.networkRequestConfig.copy(
            networkAuthorizationConfig = NetworkAuthorizationConfig(isJwtEnabled = true, shouldEnableForAllUsers = true)
        )
        val handler = AuthenticationHandler.getInstance(instance)
        val errors = mutableListOf<AuthenticationError>()
        handler.registerAuthenticationErrorListener(OnAuthenticationError { errors += it })
        // The assertions below show that the stub server rejects this token with
        // INVALID_SIGNATURE.
        handler.processJwtToken("expired-token", "traveller-7")
        // forceBatch makes a batch now, so syncData has something to send.
        ReportsManager.batchData(app, instance, forceBatch = true)
        // syncData returns false when the upload is rejected.
        assertFalse(ReportsManager.syncData(app, instance))
        assertFalse(handler.isTokenActive())
        assertEquals(1, handler.getFailureCountInSession())
        // The error listener is reached through the main looper; idling it runs the posted
        // callback before errors is read.
        shadowOf(Looper.getMainLooper()).idle()
        val data = errors.single().data as ErrorData.Jwt
        assertEquals(JwtError.INVALID_SIGNATURE, data.code)
        assertEquals("expired-token", data.token)
        // The rejected batch is kept, and its retryCount is now 1.
        assertEquals(1, repository.getBatches(10).single().retryCount)

        // Once the server accepts the new token, the same batch syncs and the session failure
        // count goes back to 0.
        server.acceptToken("traveller-7", "fresh-token")
        handler.processJwtToken("fresh-token", "traveller-7")
        assertTrue(ReportsManager.syncData(app, instance))
        assertEquals(0, handler.getFailureCountInSession())
    }

    @Test
    fun aThrownCrashIsStoredThenUploadedAndDeleted() {
        // SDK setup installs the crash handler as the default handler; calling it directly records
        // a crash without killing the test thread.
        val installed = Thread.getDefaultUncaughtExceptionHandler()
        assertTrue(installed is CrashExceptionHandler)
        installed!!.uncaughtException(Thread.currentThread(), IllegalStateException("seat map missing"))
        // Reads up to 30 stored crashes and expects only this one.
        val stored = repository.getCrashData(30).single()
        assertTrue(stored.trace.contains("seat map missing"))
        CrashSyncHandler.getInstance(app, instance).syncPendingCrashLogs()
        // The uploaded entry is the first log of the latest sdklogs request, and its trace sits
        // under lake_fields.
        val log = server.received("sdklogs", "TRAVELIO01").last()["logs"].asJsonArray[0].asJsonObject
        assertEquals("crash", log["log_type"].asString)
        assertTrue(log["lake_fields"].asJsonObject["trace"].asString.contains("seat map missing"))
        // Crashes are deleted once the upload succeeds.
        assertTrue(repository.getCrashData(30).isEmpty())
    }

    @Test
    fun featureUsageReachesTheNextSync() {
        FeaturesUsageTracker.getInstance(app, instance).addUsageInfo(mapOf("cards" to "opened"))
        // Gives the tracker time to record the usage before the batch is made.
        Thread.sleep(200)
        ReportsManager.batchData(app, instance, forceBatch = true)
        assertTrue(ReportsManager.syncData(app, instance))
        val usage = server.received("report", "TRAVELIO01").last()["meta"].asJsonObject["featuresUsage"].asJsonObject
        assertEquals("opened", usage["cards"].asString)
        // The meta also carries initialisationConfigSource, set to "file" for this app's setup.
        assertEquals("file", usage["initialisationConfigSource"].asString)
        // A second sync sends no featuresUsage, so the usage is sent once and then cleared.
        ReportsManager.batchData(app, instance, forceBatch = true)
        assertTrue(ReportsManager.syncData(app, instance))
        assertNull(server.received("report", "TRAVELIO01").last()["meta"].asJsonObject["featuresUsage"])
    }
}
