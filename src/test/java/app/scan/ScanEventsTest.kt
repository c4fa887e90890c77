/*
 * Exercises the app's scan-event store and sync against a local ScanApiServer, whose URL reaches
 * the app through the galnoren.api.url system property. Events are put into eventDao,
 * syncPendingEvents sends and then removes them, and the tests check what the server received and
 * what the store still holds. offlineSync builds a second sync whose sends cannot connect, so the
 * attempt counting and the galnoren-tagged WorkManager retry can be watched.
 */
package app.scan

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.work.WorkInfo
import app.scan.store.LocalDbEvent
import app.scan.sync.SyncDependencies
import com.obviren.travelioapp.MainApplication
import galnoren.EndpointProvider
import galnoren.GalnorenServiceFactory
import galnoren.RetrofitClientFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import logging.Logger
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import retrofit2.HttpException
import retry.RetryPolicyManager
import standin.ScanApiServer
import utils.StringUtils
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScanEventsTest {
    companion object {
        private lateinit var server: ScanApiServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = ScanApiServer("travelio-android")
            // The property is set before each test's application is built, which is how the app's
            // own syncDependencies reach this server.
            System.setProperty("galnoren.api.url", server.url())
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            System.clearProperty("galnoren.api.url")
            server.close()
        }
    }

    private val app get() = RuntimeEnvironment.getApplication() as MainApplication
    private val dao get() = app.eventDao

    /**
     * Every field other than id, name and attempt count is fixed; attempts is read back as
     * retryCount.
     */
    private fun event(scanId: String, name: String = "checkout", attempts: Int = 0) =
        LocalDbEvent(scanId, "session-1", name, "order-7", "android", "2026-12-14T10:00:00Z",
            """{"abi":"arm64-v8a","cpu_count":"8"}""", attempts)

    /** The app's sync, against an API that is down. */
    private fun offlineSync(): SyncDependencies {
        // Starting a server and closing it at once leaves a URL where nothing listens.
        val closed = ScanApiServer("travelio-android").apply { close() }
        return SyncDependencies(
            GalnorenServiceFactory(RetrofitClientFactory { EndpointProvider(closed.url()) }).get(),
            dao, StringUtils(), RetryPolicyManager(), Logger(), CoroutineScope(Dispatchers.IO), "travelio-android")
    }

    @Test
    fun storesReplacesAndDeletesEvents() = runBlocking {
        dao.insertEvent(event("a"))
        dao.insertEvent(event("b"))
        // Reinserting id a replaces its row instead of adding a second one, and the replaced row
        // is then listed after b.
        dao.insertEvent(event("a", attempts = 3))
        assertEquals(listOf("b", "a"), dao.observeEvents().first().map { it.scanId })
        assertEquals(3, dao.getEventById("a")!!.retryCount)
        dao.deleteEvent(event("a"))
        dao.deleteEventById("b")
        // Both delete paths remove their row; an empty store gives an empty list and a lookup of a
        // deleted id gives null.
        assertEquals(emptyList<LocalDbEvent>(), dao.getEvents())
        assertNull(dao.getEventById("a"))
    }

    @Test
    fun syncSendsEventsAndDeletesThem() = runBlocking {
        dao.insertEvent(event("scan-1"))
        assertTrue(app.syncDependencies.syncPendingEvents())
        // single fails if the server got scan-1 more than once or not at all; the fingerprint JSON
        // string arrives as a nested object.
        val sent = server.events().single { it["id"].asString == "scan-1" }
        assertEquals("checkout", sent["customer_event_name"].asString)
        assertEquals("arm64-v8a", sent["fingerprint_data"].asJsonObject["abi"].asString)
        assertEquals(emptyList<LocalDbEvent>(), dao.getEvents())
    }

    @Test
    fun aNonRetryableStatusIsThrownAndDropsTheEvent() {
        // An empty event name is the only change from a sendable event; the server's 400 is thrown
        // out of the sync as HttpException, and the row is still deleted.
        runBlocking { dao.insertEvent(event("scan-2", name = "")) }
        val error = assertThrows(HttpException::class.java) {
            runBlocking { app.syncDependencies.syncPendingEvents() }
        }
        assertEquals(400, error.code())
        assertNull(runBlocking { dao.getEventById("scan-2") })
    }

    @Test
    fun aFailedSendCountsAnAttemptAndTheTenthDropsTheEvent() = runBlocking {
        dao.insertEvent(event("fresh"))
        // On this failed send the event already at ten attempts is removed, while the fresh one
        // stays with its count raised to one.
        dao.insertEvent(event("worn", attempts = 10))
        assertFalse(offlineSync().syncPendingEvents())
        assertEquals(listOf("fresh" to 1), dao.getEvents().map { it.scanId to it.retryCount })
    }

    @Test
    fun anEventKeptOfflineIsSentByTheAppsRetryWorkOnceTheDelayIsPastAndTheNetworkValidated() = runBlocking {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().apply {
                shadowOf(this).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                shadowOf(this).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            })
        offlineSync().also { dao.insertEvent(event("scan-3")) }.syncPendingEvents()
        val deadline = System.currentTimeMillis() + 30_000
        fun retry() = app.workManager.getWorkInfosByTag("galnoren").get().lastOrNull()
        // One 30-second deadline covers both waits; this one polls until the newest galnoren work
        // is ENQUEUED.
        while (retry()?.state != WorkInfo.State.ENQUEUED && System.currentTimeMillis() < deadline) Thread.sleep(50)
        val info = retry()!!
        assertTrue(info.initialDelayMillis in 10_000L..15_000L)
        // WorkManager's clock is the real one; the main looper's delayed retry runs once it is past.
        Thread.sleep(info.nextScheduleTimeMillis - System.currentTimeMillis() + 100)
        // Each pass advances the main looper by 15 seconds so posted delayed work runs, then
        // sleeps briefly before checking again.
        while (retry()!!.state != WorkInfo.State.SUCCEEDED && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
            Thread.sleep(50)
        }
        assertEquals(WorkInfo.State.SUCCEEDED, retry()!!.state)
        assertTrue(server.events().any { it["id"].asString == "scan-3" })
        assertNull(dao.getEventById("scan-3"))
    }
}
