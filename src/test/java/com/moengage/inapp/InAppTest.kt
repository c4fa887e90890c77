/*
 * Robolectric tests of in-app campaigns against a local EngagementApiServer whose URL is given to
 * the SDK through a system property. Some tests run end to end: building MainActivity brings the
 * app to the foreground, which syncs campaign meta; a tracked event or the session start then
 * shows the campaign as a view tagged with its id. Others call CampaignResponseHandler,
 * NudgeBuilder or the widget builders directly, using payloads built from JSON templates and
 * parsed by PayloadParser. Outcomes are read from the repository, the in-memory cache and the
 * delivery stats, which are keyed by campaign context id and then by reason code.
 */
package com.moengage.inapp

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView
import com.moengage.core.Properties
import com.moengage.core.analytics.MoEAnalyticsHelper
import com.moengage.core.internal.model.DeviceType
import com.moengage.core.internal.model.ViewDimension
import com.moengage.core.internal.utils.JsonObjectBuilder
import com.moengage.core.internal.utils.getBaseRequest
import com.moengage.inapp.internal.CampaignResponseHandler
import com.moengage.inapp.internal.InAppInstanceProvider
import com.moengage.inapp.internal.engine.builder.nudges.NudgeBuilder
import com.moengage.inapp.internal.engine.builder.widgets.ButtonWidget
import com.moengage.inapp.internal.engine.builder.widgets.CloseButtonWidget
import com.moengage.inapp.internal.engine.builder.widgets.RatingWidget
import com.moengage.inapp.internal.engine.builder.widgets.TextWidget
import com.moengage.inapp.internal.engine.builder.widgets.VideoWidget
import com.moengage.inapp.internal.exceptions.CouldNotCreateViewException
import com.moengage.inapp.internal.model.CampaignsPayload
import com.moengage.inapp.internal.model.ErrorCampaign
import com.moengage.inapp.internal.model.NativeCampaignPayload
import com.moengage.inapp.internal.model.ViewCreationMeta
import com.moengage.inapp.internal.model.WidgetBuilderMeta
import com.moengage.inapp.internal.model.components.VideoComponent
import com.moengage.inapp.internal.model.enums.InAppStaticImageType
import com.moengage.inapp.internal.model.enums.Orientation
import com.moengage.inapp.internal.model.enums.ViewType
import com.moengage.inapp.internal.model.meta.CampaignContext
import com.moengage.inapp.internal.model.meta.CampaignMeta
import com.moengage.inapp.internal.model.network.CampaignError
import com.moengage.inapp.internal.model.network.CampaignRequest
import com.moengage.inapp.internal.model.network.CampaignsRequest
import com.moengage.inapp.internal.repository.PayloadParser
import com.moengage.campaigns.core.model.AccessibilityData
import com.obviren.travelioapp.MainActivity
import com.obviren.travelioapp.MainApplication
import java.io.File
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import standin.EngagementApiServer

@RunWith(RobolectricTestRunner::class)
class InAppTest {
    /**
     * A new server is made for each test, so campaigns and recorded requests never carry over
     * between tests.
     */
    private lateinit var server: EngagementApiServer

    @Before
    fun startServer() {
        server = EngagementApiServer()
        // Must be set before any activity is built, because building one starts the sync against
        // this URL.
        System.setProperty("moengage.base.url", server.url())
    }

    @After
    fun stopServer() {
        // The property is cleared so later tests don't point at a closed server.
        System.clearProperty("moengage.base.url")
        server.close()
    }

    private val app get() = RuntimeEnvironment.getApplication() as MainApplication
    private val instance get() = app.engagementInstance!!
    private val repository get() = InAppInstanceProvider.getRepositoryForInstance(app, instance)
    /**
     * Stats are keyed by the campaign context cid (for example "c1_F"), not by the campaign id.
     */
    private val stats get() = InAppInstanceProvider.getCacheForInstance(instance).stats

    /**
     * Polls for up to five seconds, idling the main looper each round so posted UI work and
     * callbacks run. The final assert fails the test if the condition is still false at the
     * deadline.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(condition())
    }

    /**
     * Returns an empty map when the campaign has no stats, so callers can index it without a null
     * check on the outer lookup.
     */
    private fun reasons(campaignKey: String) = stats[campaignKey]?.reasons.orEmpty()

    private val text = """{"id":21,"type":"text","content":"Bali from 99","style":{"height":0,"width":80,"font":{"size":18}}}"""
    private val button = """{"id":22,"type":"button","content":"Book","style":{"height":0,"width":60,"min_height":40,
        "font":{"size":16,"color":{"red":255,"green":255,"blue":255}},"background":{"color":{"red":0,"green":90,"blue":200}}},
        "actions":[{"type":"dismiss"}]}"""
    private val close = """{"id":23,"type":"close_button","style":{"height":0,"width":0}}"""
    /**
     * The rating_change action runs set_text on widget 21; the widget test shows it writes the
     * chosen rating's description into that text view.
     */
    private val rating = """{"id":24,"type":"custom_rating","style":{"height":0,"width":80,"real_height":40,"number_of_ratings":5},
        "rating_icons":[{"rating":4,"description":"Great"},{"rating":5,"description":"Superb"}],
        "actions":[{"type":"rating_change","actions":[{"type":"set_text","widget_id":21}]}]}"""

    /**
     * Every payload uses "<id>_F" as its cid, which reasons() lookups rely on. By default a
     * payload holds the text, button and close widgets.
     */
    private fun payload(id: String, position: String = "BOTTOM", widgets: String = "$text,$button,$close") = """
        {"campaign_id":"$id","campaign_name":"Deal","template_type":"POP_UP","position":"$position",
         "campaign_context":{"cid":"${id}_F"},
         "primary_container":{"style":{"height":0,"width":80,"margin":{"top":2,"bottom":3},
           "background":{"color":{"red":255,"green":255,"blue":255}}}},
         "widgets":[$widgets]}"""

    private fun parse(json: String): NativeCampaignPayload = PayloadParser().parseCampaign(Json.parseToJsonElement(json).jsonObject)

    /**
     * Uses the same cid convention as payload(), so stats from synced campaigns land under
     * "<id>_F".
     */
    private fun meta(id: String, trigger: String? = null) = CampaignMeta(id, campaignContext = CampaignContext("${id}_F"), triggerEvent = trigger)

    /**
     * A 1000×2000 view with 60 and 90 passed to ViewCreationMeta. The nudge test expects a top
     * margin of 40 + 60 and a bottom margin of 60 + 90, which fits the container's margins of 2
     * and 3 taken as percentages of the 2000 height.
     */
    private fun builderMeta(activity: MainActivity, payload: NativeCampaignPayload) =
        WidgetBuilderMeta(activity, instance, ViewCreationMeta(ViewDimension(1000, 2000), 60, 90), payload, 2f)

    @Test
    fun foregroundSyncsCampaignsAndATrackedEventShowsItsCampaignUntilDismissed() {
        // The first JSON is the meta the server lists for the sync; the second is the payload
        // served when the campaign is requested.
        server.addInAppCampaign("""{"campaign_id":"deal-1","trigger_event":"TRIP_BOOKED","campaign_context":{"cid":"deal-1_F"}}""", payload("deal-1"))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Tracking the event before the cache holds the trigger would find no campaign to show.
        waitFor { InAppInstanceProvider.getCacheForInstance(instance).triggeredCampaigns("TRIP_BOOKED").isNotEmpty() }
        MoEAnalyticsHelper.trackEvent(app, "TRIP_BOOKED", Properties())
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        // The shown nudge is tagged with its campaign id, which is how the test finds it and later
        // sees it removed.
        waitFor { content.findViewWithTag<View>("deal-1") != null }
        val book = content.findViewWithTag<View>("deal-1")!!.findViewById<Button>(22)!!
        assertEquals("Book", book.text)
        // showCount reaches 1 once the campaign is displayed.
        waitFor { repository.getCampaignById("deal-1")?.state?.showCount == 1L }
        // The button's only action is dismiss, so clicking it removes the nudge.
        book.performClick()
        waitFor { content.findViewWithTag<View>("deal-1") == null }
    }

    @Test
    fun theFirstForegroundShowsTheSessionTriggeredCampaignOnceTheMetaSyncLands() {
        // No trigger_event, so the campaign is shown on app open as soon as the meta sync stores
        // it.
        server.addInAppCampaign("""{"campaign_id":"welcome","campaign_context":{"cid":"welcome_F"}}""", payload("welcome"))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        waitFor { content.findViewWithTag<View>("welcome") != null }
        // Exactly one payload request is expected, so a duplicate fetch on the same foreground
        // would fail here.
        assertEquals(1, server.received("inapp-campaigns", instance.initConfig.appId).size)
    }

    @Test
    fun campaignPayloadErrorsAreHandledByKind() {
        // Through the app: a campaign the server fails is logged, not shown.
        server.addInAppCampaign("""{"campaign_id":"c1","trigger_event":"TRIP_BOOKED","campaign_context":{"cid":"c1_F"}}""", payload("c1"))
        // Makes the payload request for c1 fail with 503.
        server.failInAppCampaign("c1", 503, "unavailable")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { repository.getCampaignById("c1") != null }
        MoEAnalyticsHelper.trackEvent(app, "TRIP_BOOKED", Properties())
        // The failed fetch is logged once under DLV_API_FLR, and nothing is shown.
        waitFor { reasons("c1_F")["DLV_API_FLR"]?.size == 1 }

        val handler = CampaignResponseHandler(instance, repository)
        val request = CampaignRequest("c1", CampaignContext("c1_F"))
        // A 200 whose body can't be parsed is recorded as DLV_MAND_PARM_MIS.
        handler.handleCampaignPayloadError(CampaignError(200, "", hasParsingException = true), request, app)
        assertEquals(1, reasons("c1_F")["DLV_MAND_PARM_MIS"]?.size)
        handler.handleCampaignPayloadError(CampaignError(409, ""), request, app)
        handler.handleCampaignPayloadError(CampaignError(410, """{"code":"E003"}"""), request, app)
        // The total stays at the two reasons already logged, so neither 409 nor 410 with E003
        // records a reason.
        assertEquals(2, reasons("c1_F").values.sumOf { it.size })
        handler.handleCampaignPayloadError(CampaignError(410, """{"code":"E001"}"""), request, app)
        // 410 with E001 sets showCount to 1 even though this campaign was never displayed.
        assertEquals(1L, repository.getCampaignById("c1")!!.state.showCount)
        // Re-evaluation marks the campaign inactive and syncs again: the server now lists none.
        server.failInAppCampaign("c1", 412, """{"code":"E002"}""")
        val metaSyncs = server.received("inapp-meta", instance.initConfig.appId).size
        handler.handleCampaignPayloadError(CampaignError(412, """{"code":"E002"}"""), request, app)
        // 412 with E002 triggers exactly one more meta sync.
        assertEquals(metaSyncs + 1, server.received("inapp-meta", instance.initConfig.appId).size)
    }

    @Test
    fun failedCampaignsOfABatchAreHandledAndThoseOverTheLimitLogged() {
        val ids = listOf("c1", "c2", "c3", "c4")
        repository.saveSyncedCampaigns(ids.map { meta(it) })
        // Loads the saved campaigns into the in-memory cache; the IN_ACTIVE check on the cache
        // below depends on this.
        repository.updateCache()
        val request = CampaignsRequest(
            app.getBaseRequest(instance), repository.getCampaigns(), "MainActivity",
            deviceType = DeviceType.MOBILE, userIdentifiers = JsonObject(emptyMap()), queryParams = JsonObjectBuilder()
        )
        val handler = CampaignResponseHandler(instance, repository)
        // With the backend down, the re-evaluation's sync fails and the inactive status stays.
        server.close()
        // Four failures of different kinds with a limit of 2: c1 and c2 are handled as the first
        // two, and c3 and c4 fall beyond the limit.
        handler.handleFailedCampaigns(
            CampaignsPayload(
                listOf(ErrorCampaign("c1", 410, "E001"), ErrorCampaign("c2", 412, "E002"), ErrorCampaign("c3", 2001), ErrorCampaign("c4", 500)),
                limit = 2
            ),
            request, app
        )
        // Same as the single-campaign case: 410/E001 sets showCount to 1.
        assertEquals(1L, repository.getCampaignById("c1")!!.state.showCount)
        assertEquals("IN_ACTIVE", repository.getCampaignById("c2")!!.status)
        // 412/E002 marks c2 inactive both in the database and in the cache.
        assertEquals("IN_ACTIVE", InAppInstanceProvider.getCacheForInstance(instance).campaigns.first { it.campaignMeta.campaignId == "c2" }.status)
        // c3 (2001) is logged as a missing parameter and c4 (500) as an API failure. Both, being
        // beyond the limit, also get PRT_HIGH_PRT_CMP_AVL.
        assertEquals(setOf("DLV_MAND_PARM_MIS", "PRT_HIGH_PRT_CMP_AVL"), reasons("c3_F").keys)
        assertEquals(setOf("DLV_API_FLR", "PRT_HIGH_PRT_CMP_AVL"), reasons("c4_F").keys)
        // The priority entry for c4 names the cids of the campaigns within the limit, in order.
        assertEquals(listOf("c1_F", "c2_F"), reasons("c4_F")["PRT_HIGH_PRT_CMP_AVL"]!!.single().campaignIds)

        // Errors for a whole request are logged once for each campaign in it: a parse failure as
        // DLV_MAND_PARM_MIS, and a 500 as DLV_API_FLR.
        handler.handleCampaignsPayloadError(CampaignError(200, "", hasParsingException = true), request)
        handler.handleCampaignsPayloadError(CampaignError(500, ""), request)
        ids.forEach {
            // c3 already had a DLV_MAND_PARM_MIS from the batch above, so it has 2; c4 likewise
            // has 2 DLV_API_FLR.
            assertEquals(if (it == "c3") 2 else 1, reasons("${it}_F")["DLV_MAND_PARM_MIS"]?.size)
            assertEquals(if (it == "c4") 2 else 1, reasons("${it}_F")["DLV_API_FLR"]?.size)
        }
    }

    @Test
    fun aNudgeSitsAtItsPositionClearOfTheSystemBarsAndAnUnsupportedPositionFails() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        fun layOut(position: String, displaySize: String = ""): FrameLayout.LayoutParams {
            // replace inserts display_size into every style object in the payload, not only the
            // primary container's.
            val json = payload("n", position).replace("\"style\":{", "\"style\":{$displaySize")
            val meta = builderMeta(activity, parse(json))
            val container = RelativeLayout(activity)
            // Sizes and places the container inside an 800-wide parent; the layout params it sets
            // are what the asserts read.
            NudgeBuilder(meta).setPrimaryContainerDimensions(container, meta.payload.primaryContainerStyle, ViewDimension(800, 0))
            return container.layoutParams as FrameLayout.LayoutParams
        }
        val top = layOut("TOP")
        assertEquals(Gravity.TOP or Gravity.CENTER_HORIZONTAL, top.gravity)
        // 40 from the 2% top margin of the 2000 height plus 60, which keeps the nudge below the
        // top bar.
        assertEquals(40 + 60, top.topMargin)
        // A MINIMISED display size leaves the top margin unchanged.
        assertEquals(40 + 60, layOut("TOP", "\"display_size\":\"MINIMISED\",").topMargin)
        val bottom = layOut("BOTTOM_RIGHT")
        assertEquals(Gravity.BOTTOM or Gravity.END, bottom.gravity)
        // 60 from the 3% bottom margin plus 90 keeps the nudge above the bottom bar.
        assertEquals(60 + 90, bottom.bottomMargin)
        // A position the builder doesn't support fails with CouldNotCreateViewException instead of
        // a default placement.
        assertThrows(CouldNotCreateViewException::class.java) { layOut("ANY") }
    }

    @Test
    fun widgetsAreBuiltFromTheirModelsAndARatingChangeRunsItsAction() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val payload = parse(payload("w", widgets = "$text,$button,$close,$rating"))
        val meta = builderMeta(activity, payload)
        val none = ViewDimension(0, 0)
        // The trailing lambda is a no-op; the button text and its white font colour (255, 255,
        // 255) come from the widget model.
        val book = ButtonWidget(meta) {}.create(payload.widgets[1], Orientation.VERTICAL, none) as Button
        assertEquals("Book", book.text)
        assertEquals(Color.WHITE, book.currentTextColor)
        val close = CloseButtonWidget(meta).create(payload.widgets[2], Orientation.VERTICAL, none) as ImageView
        // The close button has no image in its JSON, yet its ImageView gets a bitmap drawable.
        assertNotNull((close.drawable as BitmapDrawable).bitmap)

        val inApp = RelativeLayout(activity)
        // The text view takes id 21 so the rating's set_text action, which targets widget_id 21,
        // can find it inside inApp.
        val title = (TextWidget(meta) {}.create(payload.widgets[0], Orientation.VERTICAL, none)).apply { id = 21 }
        inApp.addView(title)
        // inApp is passed in so the rating's actions look up their target views inside it.
        val stars = RatingWidget(meta, ViewType.CUSTOM_RATING, inApp).create(payload.widgets[3], Orientation.VERTICAL, none) as RatingBar
        // Choosing 4 fires rating_change, which writes that rating's description "Great" into the
        // title.
        stars.rating = 4f
        assertEquals("Great", title.text.toString())
    }

    @Test
    fun theVideoNudgeTogglesSoundAndPlaybackAndAPlaybackErrorDismissesIt() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A 64-byte placeholder file used as the video source.
        val source = File(app.cacheDir, "bali.mp4").apply { writeBytes(ByteArray(64)) }
        val payload = parse(payload("v", widgets = """{"id":31,"type":"video","content":"${Uri.fromFile(source)}","style":{"height":0,"width":80}}"""))
        // The metadata below is registered for the stored copy's URI, not for the source file's.
        val stored = Uri.fromFile(com.moengage.inapp.internal.repository.InAppFileManager(app, instance).getFileFromUrl(Uri.fromFile(source).toString(), "v"))
        listOf(
            MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "640",
            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "360",
            MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO to "yes"
        ).forEach { (key, value) -> ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(activity, stored), key, value) }
        // The labels become content descriptions, which is how control() finds each button.
        val labels = mapOf(
            InAppStaticImageType.PLAY to "Play", InAppStaticImageType.PAUSE to "Pause",
            InAppStaticImageType.MUTE to "Sound on", InAppStaticImageType.UNMUTE to "Sound off"
        ).mapValues { AccessibilityData(it.value) }
        // Rebuilds the parsed widget with a VideoComponent that carries the labels, keeping its
        // id, type, content and style.
        val widget = payload.widgets.single().let {
            com.moengage.inapp.internal.model.InAppWidget(it.id, it.viewType, VideoComponent(it.component.content, it.component.style, labels))
        }
        val inApp = RelativeLayout(activity)
        val video = VideoWidget(builderMeta(activity, payload), inApp).create(widget, Orientation.VERTICAL, ViewDimension(0, 0)) as ViewGroup
        inApp.addView(video)
        activity.findViewById<ViewGroup>(android.R.id.content)!!.addView(inApp)
        fun descendants(view: View): List<View> =
            listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { descendants(group.getChildAt(it)) } }.orEmpty())
        fun control(label: String) = descendants(video).single { it.contentDescription == label }
        val player = video.getChildAt(0) as VideoView
        // Robolectric plays no media, so the prepared callback is invoked by hand to start the
        // player UI.
        shadowOf(player).onPreparedListener.onPrepared(MediaPlayer())
        // After preparing, the player counts as playing, so Pause is the visible control.
        assertEquals(View.VISIBLE, control("Pause").visibility)
        control("Pause").performClick()
        assertEquals(View.VISIBLE, control("Play").visibility)
        assertEquals(View.GONE, control("Pause").visibility)
        // Sound starts on, so the control labelled "Sound on" shows first, and clicking it swaps
        // to "Sound off".
        assertEquals(View.VISIBLE, control("Sound on").visibility)
        control("Sound on").performClick()
        assertEquals(View.VISIBLE, control("Sound off").visibility)
        assertEquals(View.GONE, control("Sound on").visibility)

        // A playback error removes the nudge from its parent and logs IMP_VDO_LOAD_FLR once for
        // the campaign.
        shadowOf(player).onErrorListener.onError(MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        waitFor { inApp.parent == null }
        waitFor { reasons("v_F")["IMP_VDO_LOAD_FLR"]?.size == 1 }
    }
}
