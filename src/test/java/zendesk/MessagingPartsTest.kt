/*
 * Tests standalone parts of the Zendesk messaging SDK under Robolectric: the lenient enum
 * serializer, converting quick replies to compose options, looking up runtime permissions, the
 * carousel button view and two dependency-injection factories. Each test builds its part directly,
 * using the application only as context, without starting the messaging SDK.
 */
package zendesk

import android.Manifest
import android.graphics.Color
import android.widget.TextView
import javax.inject.Provider
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import zendesk.android.internal.proactivemessaging.model.serializer.EnumSerializer
import zendesk.android.messaging.model.MessagingSettings
import zendesk.android.messaging.model.UserColors
import zendesk.messaging.android.internal.conversationscreen.compose.toQuickReplyOptionList
import zendesk.messaging.android.internal.di.ColorThemeModule
import zendesk.messaging.android.internal.di.ColorThemeModule_ProvidesMessagingThemeFactory
import zendesk.messaging.android.internal.di.MessagingModule
import zendesk.messaging.android.internal.di.`MessagingModule_ScreenTracker$zendesk_messaging_messaging_androidFactory`
import zendesk.messaging.android.internal.model.MessageLogEntry
import zendesk.messaging.android.internal.model.MessagingTheme
import zendesk.messaging.android.internal.permissions.compose.RuntimePermission
import zendesk.messaging.android.internal.permissions.compose.getRuntimePermission
import zendesk.ui.android.R
import zendesk.ui.android.conversation.carousel.CarouselAction
import zendesk.ui.android.conversation.carousel.CarouselCellViewButton
import zendesk.ui.compose.android.conversation.quickreply.QuickReplyOption

@RunWith(RobolectricTestRunner::class)
class MessagingPartsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private enum class Status { ACTIVE, DORMANT, UNKNOWN }

    @Test
    fun enumsDecodeLenientlyAndEncodeLowercase() {
        // UNKNOWN is the fallback value for strings that match no entry.
        val serializer = EnumSerializer(Status.entries.toTypedArray(), Status.UNKNOWN)
        assertEquals(Status.ACTIVE, Json.decodeFromString(serializer, "\"active\""))
        // Matching ignores case, so "Dormant" decodes to DORMANT; an unmatched string gives the
        // fallback, a non-string JSON value throws SerializationException, and encoding writes the
        // lower-case name.
        assertEquals(Status.DORMANT, Json.decodeFromString(serializer, "\"Dormant\""))
        assertEquals(Status.UNKNOWN, Json.decodeFromString(serializer, "\"retired\""))
        assertThrows(SerializationException::class.java) { Json.decodeFromString(serializer, "3") }
        assertEquals("\"dormant\"", Json.encodeToString(serializer, Status.DORMANT))
    }

    @Test
    fun quickRepliesBecomeOptions() {
        val entry = MessageLogEntry.QuickReply(listOf(MessageLogEntry.QuickReply.Reply("r1", "Yes"), MessageLogEntry.QuickReply.Reply("r2", "No")))
        // Each reply becomes an option with the same ID and text, in the same order.
        assertEquals(listOf(QuickReplyOption("r1", "Yes"), QuickReplyOption("r2", "No")), entry.toQuickReplyOptionList())
    }

    @Test
    fun permissionsAreFoundByName() {
        assertEquals(RuntimePermission.CAMERA, getRuntimePermission(Manifest.permission.CAMERA))
        // Only some permissions are known: RECORD_AUDIO has no entry and yields null.
        assertNull(getRuntimePermission(Manifest.permission.RECORD_AUDIO))
        val storage = getRuntimePermission(Manifest.permission.READ_EXTERNAL_STORAGE)!!
        // The storage permission carries a rationale string resource, checked here by its resolved
        // text.
        assertEquals("Allow access to your files to attach them to a message.", app.getString(storage.rationaleResId!!))
    }

    @Test
    fun carouselButtonShowsItsAction() {
        val tapped = mutableListOf<CarouselAction>()
        val action = CarouselAction("Book now") { tapped += it }
        val button = CarouselCellViewButton(app)
        // Set as disabled with the given colour: the text view shows the action's label, is not
        // enabled and uses that colour.
        button.setAction(action, Color.BLACK, enabled = false, isBottom = true)
        val text = button.findViewById<TextView>(R.id.zuia_carousel_list_item_article_button)!!
        assertEquals("Book now", text.text.toString())
        assertFalse(text.isEnabled)
        assertEquals(Color.BLACK, text.currentTextColor)
        button.setAction(action, Color.BLACK, enabled = true, isBottom = false)
        assertTrue(text.isEnabled)
        // performClick returns true only when a click listener ran; the action's callback receives
        // the action itself.
        assertTrue(text.performClick())
        assertEquals(listOf(action), tapped)
    }

    @Test
    fun factoriesProvideTheirObjects() {
        val settings = MessagingSettings(brandColor = "#102030", conversationColor = "#405060")
        // The expected theme is the brand colour from the settings, green from the second
        // UserColors and a third colour that comes from neither provider; the first UserColors'
        // red primary colour is not used.
        val theme = ColorThemeModule_ProvidesMessagingThemeFactory.create(ColorThemeModule(), Provider { app },
            Provider { settings }, Provider { UserColors(primaryColor = Color.RED) }, Provider { UserColors(messageColor = Color.GREEN) }).get()
        assertEquals(MessagingTheme(Color.parseColor("#102030"), Color.GREEN, Color.parseColor("#1F73B7")), theme)
        val module = MessagingModule()
        // assertSame checks that the factory returns the very tracker object the module method
        // returns.
        assertSame(module.`screenTracker$zendesk_messaging_messaging_android`(),
            `MessagingModule_ScreenTracker$zendesk_messaging_messaging_androidFactory`.create(module).get())
    }
}
