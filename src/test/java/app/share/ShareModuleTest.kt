/*
 * Calls the RNShare module's shareSingle through the app's React Native host and inspects the
 * intent wrapped in the chooser the app starts. When the target's package is installed, the inner
 * intent is an ACTION_SEND for that package carrying message and URL joined by one space, except
 * that snapchat gets a fixed component. When it is not installed, twitter falls back to a web
 * intent and the others to a market details page, and an unknown target throws before any activity
 * starts.
 */
package app.share

import android.content.Intent
import android.content.pm.PackageInfo
import com.facebook.react.bridge.JavaOnlyMap
import com.obviren.travelioapp.MainApplication
import java.lang.reflect.InvocationTargetException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShareModuleTest {
    private val app get() = RuntimeEnvironment.getApplication() as MainApplication

    /**
     * Each call consumes one started activity, so the next share sees only its own chooser.
     */
    private fun share(social: String): Intent {
        val options = JavaOnlyMap.of("social", social, "message", "Trip to Bali", "url", "https://travel.io/t/1")
        app.reactNativeHost.invoke("RNShare", "shareSingle", options)
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    private fun install(packageName: String) {
        // Registers a bare package so the package manager reports it as installed.
        shadowOf(app.packageManager).installPackage(PackageInfo().also { it.packageName = packageName })
    }

    @Test
    fun sendsToTheInstalledApp() {
        for ((social, pkg) in listOf("telegram" to "org.telegram.messenger", "twitter" to "com.twitter.android",
                "viber" to "com.viber.voip")) {
            install(pkg)
            val intent = share(social)
            assertEquals(Intent.ACTION_SEND, intent.action)
            assertEquals(pkg, intent.`package`)
            assertNull(intent.component)
            assertEquals("Trip to Bali https://travel.io/t/1", intent.getStringExtra(Intent.EXTRA_TEXT))
        }
        install("com.snapchat.android")
        val snap = share("snapchat")
        assertEquals("com.snapchat.android", snap.component!!.packageName)
        assertEquals("com.snap.mushroom.MainActivity", snap.component!!.className)
    }

    @Test
    fun fallsBackToTheWebTemplateOrTheStore() {
        val tweet = share("twitter")
        assertEquals(Intent.ACTION_VIEW, tweet.action)
        // Message and URL are form-encoded as query parameters.
        assertEquals("https://twitter.com/intent/tweet?text=Trip+to+Bali&url=https%3A%2F%2Ftravel.io%2Ft%2F1",
            tweet.dataString)
        for ((social, pkg) in listOf("snapchat" to "com.snapchat.android", "telegram" to "org.telegram.messenger",
                "viber" to "com.viber.voip")) {
            val intent = share(social)
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals("market://details?id=$pkg", intent.dataString)
        }
    }

    @Test
    fun rejectsAnUnknownTarget() {
        // invoke reaches the module by reflection, so the module's IllegalArgumentException
        // arrives as the cause of an InvocationTargetException.
        val error = assertThrows(InvocationTargetException::class.java) {
            app.reactNativeHost.invoke("RNShare", "shareSingle", JavaOnlyMap.of("social", "fax"))
        }
        assertTrue(error.cause is IllegalArgumentException)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
