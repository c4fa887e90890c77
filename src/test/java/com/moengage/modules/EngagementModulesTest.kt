/*
 * Robolectric tests drive MainActivity through its lifecycle and the engagement modules around it,
 * and check what each module stores or sends. Sessions are checked by moving the current session's
 * lastInteractionTime back past the remote inactive duration before the activity resumes, which
 * stands for a long stay in the background. Traffic sources from link parameters are followed from
 * the session into the report that forceBatch and syncData upload to the mock server. Other tests
 * cover install and update tracking, the condition evaluator, universal link clicks with a failed
 * first send, personalisation events and big picture notifications. All of them share the
 * instance, app and server that EngagementTestBase gives.
 */
package com.moengage.modules

import android.app.Notification
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Icon
import android.net.Uri
import androidx.core.app.NotificationCompat
import com.moengage.analytics.internal.AppStatusHandler
import com.moengage.analytics.internal.SessionHandler
import com.moengage.campaigns.core.internal.repository.CampaignsCoreRepository
import com.moengage.campaigns.core.internal.ulink.UniversalLinkClickHandler
import com.moengage.campaigns.personalize.MoEPersonalizeHelper
import com.moengage.condition.evaluator.ConditionEvaluator
import com.moengage.core.internal.data.reports.ReportsManager
import com.moengage.core.internal.lifecycle.LifecycleManager
import com.moengage.core.internal.listeners.AppBackgroundListenerInternal
import com.moengage.core.internal.model.analytics.TrafficSource
import com.moengage.core.internal.utils.coreRepository
import com.moengage.core.model.AppStatus
import com.moengage.pushbase.internal.BigPictureNotificationBuilder
import com.moengage.pushbase.internal.model.TextContent
import com.moengage.pushbase.model.NotificationPayload
import com.obviren.travelioapp.MainActivity
import java.io.ByteArrayOutputStream
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import com.moengage.EngagementTestBase
import standin.EngagementApiServer

@RunWith(RobolectricTestRunner::class)
class EngagementModulesTest : EngagementTestBase() {

    /**
     * Reads up to 100 stored data points and keeps only the EVENT_ACTION of each details JSON, in
     * the order the repository returns them.
     */
    private fun trackedEvents() = instance.coreRepository(app).getDataPoints(100).map { JSONObject(it.details).getString("EVENT_ACTION") }

    @Test
    fun aSessionStartsInTheForegroundAndANewOneAfterTheInactiveTimeout() {
        val sessions = SessionHandler.getHandler(app, instance)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        // setup() runs create, start and resume, so a session already exists here; a launch
        // without a link gives it no source.
        val first = sessions.getSession()!!
        assertNull(first.source)
        // A stop and return inside the inactive window must keep the same session id.
        activity.pause().stop()
        activity.restart().resume()
        assertEquals(first.sessionId, sessions.getSession()!!.sessionId)
        activity.pause().stop()
        // The app has been in the background for longer than the inactive duration.
        sessions.getSession()!!.lastInteractionTime -= (instance.remoteConfig.sessionInActiveDuration + 1) * 1000
        // Say the inactive duration is 1800 seconds: lastInteractionTime moves back 1,801,000 ms,
        // one second past the limit, so this resume must start a new session.
        activity.restart().resume()
        assertNotEquals(first.sessionId, sessions.getSession()!!.sessionId)
    }

    @Test
    fun turningTheDeviceSendsTheAppNeitherToTheBackgroundNorBack() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        val backgrounds = AtomicInteger()
        // Counts every background callback that the recreate below sets off.
        val listener = AppBackgroundListenerInternal { backgrounds.incrementAndGet() }
        LifecycleManager.addBackgroundListener(listener)
        // recreate() destroys and rebuilds the activity as a device rotation does, so no
        // background callback may fire.
        activity.recreate()
        // Removed before the assert so that a failure still leaves no listener registered for
        // later tests.
        LifecycleManager.removeBackgroundListener(listener)
        assertEquals(0, backgrounds.get())
    }

    @Test
    fun aSessionBegunOnAReturnTakesTheSourceOfTheLinkThatBroughtTheAppBackAndNoneWithoutOne() {
        val launch = "https://travel.io/spa?utm_source=partner-kai&utm_campaign=jungle-spa"
        // The first launch carries a link of its own, so each later session must take the source
        // of its own return and never this one.
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(launch))).setup()
        val sessions = SessionHandler.getHandler(app, instance)
        // Before Android 9 the link reaches the stopped activity before onRestart.
        fun returnAfterTheTimeout(link: String?, beforeRestart: Boolean = false) {
            // The link is delivered either while the activity is stopped or after restart but
            // before resume; both orders must reach the new session.
            activity.pause().stop()
            // Pushes the last interaction one second past the inactive duration, so the following
            // restart and resume count as a new session.
            sessions.getSession()!!.lastInteractionTime -= (instance.remoteConfig.sessionInActiveDuration + 1) * 1000
            if (link != null && beforeRestart) activity.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            activity.restart()
            if (link != null && !beforeRestart) activity.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            activity.resume()
        }
        val link = "https://travel.io/deal?utm_source=sms"
        returnAfterTheTimeout(link)
        val session = sessions.getSession()!!
        assertEquals(TrafficSource("sms", sourceUrl = link), session.source)
        // forceBatch builds a batch from the stored data at once, and syncData must report a
        // successful upload.
        ReportsManager.batchData(app, instance, forceBatch = true)
        assertTrue(ReportsManager.syncData(app, instance))
        // Takes the last uploaded report whose meta holds a session, which is the one sent after
        // this return.
        val meta = server.received("report", "TRAVELIO01").map { it["meta"].asJsonObject }.last { it.has("session") }
        assertEquals(session.sessionId, meta["session"].asJsonObject["sessionId"].asString)
        // Only one source entry may be reported, that of the current session.
        assertEquals("sms", meta["source"].asJsonArray.single().asJsonObject["source"].asString)
        // A return without a link must start a new session with no source, not keep the previous
        // session's source.
        returnAfterTheTimeout(null)
        assertNotEquals(session.sessionId, sessions.getSession()!!.sessionId)
        assertNull(sessions.getSession()!!.source)
        val early = "https://travel.io/deal/lombok?utm_source=push&utm_campaign=rinjani"
        returnAfterTheTimeout(early, beforeRestart = true)
        // The early delivery path still reads the utm_campaign value into campaignName.
        assertEquals(TrafficSource("push", campaignName = "rinjani", sourceUrl = early), sessions.getSession()!!.source)
    }

    @Test
    fun aLaunchWithUtmParametersGivesTheSessionAndTheNextBatchItsSource() {
        val link = "https://travel.io/promo/lombok?utm_source=newsletter&utm_medium=email&utm_campaign=dry-season"
        Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup()
        val sessions = SessionHandler.getHandler(app, instance)
        // Polls until a session exists before reading it.
        waitFor { sessions.getSession() != null }
        val session = sessions.getSession()!!
        // The three positional values come from utm_source, utm_medium and utm_campaign, and
        // sourceUrl keeps the whole link.
        assertEquals(TrafficSource("newsletter", "email", "dry-season", sourceUrl = link), session.source)
        ReportsManager.batchData(app, instance, forceBatch = true)
        assertTrue(ReportsManager.syncData(app, instance))
        val meta = server.received("report", "TRAVELIO01").map { it["meta"].asJsonObject }.last { it.has("session") }
        assertEquals(session.sessionId, meta["session"].asJsonObject["sessionId"].asString)
        val source = meta["source"].asJsonArray.single().asJsonObject
        // The report sends the campaign under campaign_name and the full link under source_url.
        assertEquals("dry-season", source["campaign_name"].asString)
        assertEquals(link, source["source_url"].asString)
    }

    @Test
    fun installIsTrackedOnceAndUpdateOnANewVersion() {
        // A fresh start has stored exactly one INSTALL event.
        assertEquals(listOf("INSTALL"), trackedEvents())
        val status = AppStatusHandler(instance)
        // Both calls return false: the install is already tracked and the stored version code
        // still matches the app.
        assertFalse(status.trackAppStatus(app, AppStatus.INSTALL))
        assertFalse(status.trackAppStatus(app, AppStatus.UPDATE))
        // A stored version code of -1 never matches the app's, so the next UPDATE check sees a new
        // version.
        instance.coreRepository(app).storeAppVersionCode(-1)
        assertTrue(status.trackAppStatus(app, AppStatus.UPDATE))
        assertEquals(listOf("INSTALL", "UPDATE"), trackedEvents())
    }

    @Test
    fun evaluatesConditionsOfEachTypeAndGroup() {
        val evaluator = ConditionEvaluator()
        // Builds a group map whose filters may be filters or nested groups, joined by the given
        // operator.
        fun condition(vararg filters: Map<String, Any?>, operator: String = "and") =
            mapOf("filter_operator" to operator, "filters" to filters.toList())
        // Every key is present with a null default; extra pairs come later in the sum and so
        // replace those defaults.
        fun filter(name: String, type: String, op: String, value: Any?, vararg extra: Pair<String, Any?>) =
            mapOf(
                "name" to name, "data_type" to type, "operator" to op, "value" to value, "negate" to false,
                "case_sensitive" to null, "value1" to null, "value_type" to null, "array_filter_type" to null
            ) + extra
        val trip = mapOf<String, Any?>(
            "city" to "Denpasar", "fare" to 120.5, "roundTrip" to true,
            "departure" to "2031-12-24T08:00:00Z", "tags" to listOf("beach", "surf"), "stops" to listOf(1.0, 2.0)
        )
        // With case_sensitive null, "Denpasar" starts with "den" and the filter matches.
        assertTrue(evaluator.evaluate(condition(filter("city", "string", "startsWith", "den")), trip))
        // With case_sensitive true, "Denpasar" is not "den".
        assertFalse(evaluator.evaluate(condition(filter("city", "string", "is", "den", "case_sensitive" to true)), trip))
        // 120.5 lies between 100 and 150.
        assertTrue(evaluator.evaluate(condition(filter("fare", "double", "between", 100, "value1" to 150)), trip))
        assertFalse(evaluator.evaluate(condition(filter("fare", "double", "greaterThan", 200)), trip))
        assertTrue(evaluator.evaluate(condition(filter("roundTrip", "bool", "is", true)), trip))
        // Adding negate after the filter replaces its false default; true is not false, and negate
        // turns that miss into a match.
        assertTrue(evaluator.evaluate(condition(filter("roundTrip", "bool", "is", false) + ("negate" to true)), trip))
        // An absolute datetime in 2031 is after the given value in 2026.
        assertTrue(evaluator.evaluate(condition(filter("departure", "datetime", "after", "2026-06-01T00:00:00Z", "value_type" to "absolute")), trip))
        // A departure in the future cannot lie in the last 3 units of a relative past range.
        assertFalse(evaluator.evaluate(condition(filter("departure", "datetime", "inTheLast", "3", "value_type" to "relative_past")), trip))
        // any_of needs one element to match, and "surf" matches "SURF" when the case is not set.
        assertTrue(evaluator.evaluate(condition(filter("tags", "array_string", "contains", "SURF", "array_filter_type" to "any_of")), trip))
        // all_of fails because "beach" does not contain "surf".
        assertFalse(evaluator.evaluate(condition(filter("tags", "array_string", "contains", "surf", "array_filter_type" to "all_of")), trip))
        // Both stops, 1.0 and 2.0, are below 3.
        assertTrue(evaluator.evaluate(condition(filter("stops", "array_double", "lessThan", 3, "array_filter_type" to "all_of")), trip))
        val nested = condition(
            filter("city", "string", "is", "jakarta"),
            condition(filter("fare", "double", "lessThan", 200), filter("roundTrip", "bool", "is", true)),
            operator = "or"
        )
        // The city filter fails, but the inner "and" group holds (120.5 < 200 and a round trip),
        // so the "or" group holds.
        assertTrue(evaluator.evaluate(nested, trip))
        // A filter without data_type, value and the other keys must evaluate to false instead of
        // throwing.
        assertFalse(evaluator.evaluate(condition(mapOf("name" to "city", "operator" to "startsWith")), trip))
    }

    @Test
    fun aUniversalLinkClickIsStoredSyncedAndRetriedAfterAFailure() {
        // A server that has been started and then closed gives an address on which every send
        // fails.
        val down = EngagementApiServer().apply { close() }
        System.setProperty("moengage.base.url", down.url())
        try {
            // create() alone must be enough for the link with moeq to be stored.
            Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("https://travel.io/deal?moeq=camp-42"))).create()
            val repository = CampaignsCoreRepository.repository(instance, app)
            // Waits until the single stored click shows one failed attempt in its retry count.
            waitFor { repository.getUniversalLinkClick(10).singleOrNull()?.debugMeta?.retryCount == 1 }
            assertEquals("camp-42", repository.getUniversalLinkClick(10).single().campaignInfo)
        } finally {
            // Restored in finally so that the sync below and later tests reach the mock server
            // even if an assertion fails.
            System.setProperty("moengage.base.url", server.url())
        }
        // A direct sync resends the stored click, now to the working server.
        UniversalLinkClickHandler.getInstance(instance).syncUniversalLinkClickData(app)
        val clicks = { server.received("click", "TRAVELIO01").filter { it["tracking_data"].asJsonObject["moeq"].asString == "camp-42" } }
        waitFor { clicks().isNotEmpty() }
        val sent = clicks().single()
        assertEquals("camp-42", sent["tracking_data"].asJsonObject["moeq"].asString)
        // The retry count from the failed attempt is sent as r_c.
        assertEquals(1, sent["debug_meta"].asJsonObject["r_c"].asInt)
        // The stored row is deleted once the click has been sent.
        waitFor { CampaignsCoreRepository.repository(instance, app).getUniversalLinkClick(10).isEmpty() }
    }

    @Test
    fun aLinkReachingTheRunningActivityIsStoredAndSynced() {
        // A link that reaches the already resumed activity through newIntent must be sent without
        // any direct sync call.
        Robolectric.buildActivity(MainActivity::class.java).setup()
            .newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://travel.io/deal?moeq=ul-raja-3")))
        waitFor { server.received("click", "TRAVELIO01").any { it["tracking_data"].asJsonObject["moeq"].asString == "ul-raja-3" } }
    }

    @Test
    fun personalisationTracksOnlyCompleteAttributes() {
        // The second entry has no cid, so only the first may be tracked.
        MoEPersonalizeHelper.experienceShown(app, listOf(mapOf("experience" to "winter-sale", "cid" to "c-9"), mapOf("experience" to "no-cid")))
        waitFor { trackedEvents().contains("MOE_PERSONALIZATION_MESSAGE_SHOWN") }
        // Gives time for a second event to appear, so that the count below would catch the
        // incomplete entry if it were tracked.
        Thread.sleep(100)
        assertEquals(1, trackedEvents().count { it == "MOE_PERSONALIZATION_MESSAGE_SHOWN" })
    }

    @Test
    fun aBigPictureNotificationTakesItsImageFromTheNetwork() {
        // Encodes a 40 by 20 bitmap as PNG to serve as the image body.
        val image = ByteArrayOutputStream().also {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        MockWebServer().use { images ->
            images.enqueue(MockResponse().setBody(Buffer().write(image)))
            val builder = NotificationCompat.Builder(app, "deals")
            val built = BigPictureNotificationBuilder(app, instance).buildNotificationWithBigPicture(
                builder,
                NotificationPayload("camp-7", imageUrl = images.url("/banner.png").toString()),
                TextContent("Bali deals", "Fly from IDR 1.2m", null)
            )
            // The builder returns true when the image was fetched and set.
            assertTrue(built)
            val extras = builder.build().extras
            assertNotNull(extras.getParcelable<Bitmap>(Notification.EXTRA_PICTURE))
            // The big title comes from the first TextContent value.
            assertEquals("Bali deals", extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString())
            // A payload with no image URL gives false, and no queued response is taken.
            assertFalse(BigPictureNotificationBuilder(app, instance).buildNotificationWithBigPicture(
                builder, NotificationPayload("camp-8"), TextContent("t", "m", null)
            ))
            // An animated image is kept in a file and handed on through the app's file provider.
            images.enqueue(MockResponse().setBody("GIF89a"))
            // A fresh builder keeps the first notification's picture out of this check.
            val animated = NotificationCompat.Builder(app, "deals")
            assertTrue(BigPictureNotificationBuilder(app, instance).buildNotificationWithBigPicture(
                animated,
                NotificationPayload("camp-9", animatedImgUrl = images.url("/waves.gif").toString()),
                TextContent("Surf week", "Kuta", null)
            ))
            val icon = animated.build().extras.getParcelable<Icon>(Notification.EXTRA_PICTURE_ICON)!!
            // The icon must point to a content URI under the app's file provider authority, not to
            // the network address.
            assertTrue(icon.uri.toString().startsWith("content://com.obviren.travelioapp.moengage.provider/"))
        }
    }
}
