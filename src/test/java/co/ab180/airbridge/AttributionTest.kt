/*
 * Exercises the attribution SDK's internals inside the running app, reaching its objects through
 * ServiceLocator.resolver. Each store's install referrer, the Huawei and Google advertising ids,
 * device info, event body parts and model parsing are checked. The platform pieces each call reads
 * are set up first through Robolectric shadows: packages in the package manager, bound services
 * answering binder calls, and content providers holding rows. Calls that may bind services run
 * through await, which keeps the main looper running while the call works on Dispatchers.IO.
 */
package co.ab180.airbridge

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import co.ab180.airbridge.common.AdvertisingIdInfo
import co.ab180.airbridge.common.ReferrerDetails
import co.ab180.airbridge.internal.AirbridgeModule
import co.ab180.airbridge.internal.Component
import co.ab180.airbridge.internal.advertising.huawei.HuaweiAdvertisingIdClient
import co.ab180.airbridge.internal.di.ServiceLocator
import co.ab180.airbridge.internal.installreferrer.ExpandScrapper
import co.ab180.airbridge.internal.installreferrer.Scrapper
import co.ab180.airbridge.internal.network.model.NetworkInfo
import co.ab180.airbridge.internal.parser.Parser
import co.ab180.airbridge.internal.utils.DeviceUuidGenerator
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.obviren.travelioapp.MainApplication
import java.io.Closeable
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.AdvertisingIdService
import standin.AppGalleryReferrerService
import standin.OpenIdsService
import standin.PlayStoreReferrerService
import standin.ReferrerProvider

@RunWith(RobolectricTestRunner::class)
class AttributionTest {
    private val app get() = RuntimeEnvironment.getApplication() as MainApplication
    /**
     * Both getters resolve on every use rather than keeping one instance, so they follow whatever
     * ServiceLocator.resolver holds at that moment, including after a later initialize call.
     */
    private val container get() = ServiceLocator.resolver!!
    private val expandScrapper get() = container.get<ExpandScrapper>()

    /** Runs [block] off the main thread while the main looper delivers service connections. */
    @OptIn(DelicateCoroutinesApi::class)
    private fun <T> await(block: suspend () -> T): T {
        val result = GlobalScope.async(Dispatchers.IO) { block() }
        // Busy-waits, running every task due on the main looper on each pass, such as
        // service-connection callbacks.
        while (!result.isCompleted) shadowOf(Looper.getMainLooper()).idle()
        // The result is complete by now, so this only unwraps the value or rethrows the call's
        // failure, which lets assertThrows see it.
        return runBlocking { result.await() }
    }

    private fun install(packageName: String, versionCode: Int = 1, configure: (PackageInfo) -> Unit = {}) {
        shadowOf(app.packageManager).installPackage(PackageInfo().also {
            it.packageName = packageName
            @Suppress("DEPRECATION")
            it.versionCode = versionCode
            configure(it)
        })
    }

    private fun bind(action: String, component: ComponentName, service: IBinder) {
        // The match is on the intent's action and package, so binding the same pair again replaces
        // the earlier service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(action).setPackage(component.packageName), component, service)
    }

    private fun provider(authority: String, path: String, selectionArgs: Array<String>?, columns: Array<String>, vararg row: Any?) =
        Robolectric.setupContentProvider(ReferrerProvider::class.java, authority).also { it.put(path, selectionArgs, columns, *row) }

    /** Play services and the Play Store, genuine as the device has them, with the advertising-id service. */
    private fun installPlayServices(service: AdvertisingIdService) {
        for (name in listOf("com.google.android.gms", "com.android.vending")) {
            // Both packages get the required Play services version code, the signature
            // AdvertisingIdService carries and enabled application info, so the availability
            // checks made on them pass.
            install(name, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE) {
                @Suppress("DEPRECATION")
                it.signatures = arrayOf(AdvertisingIdService.SIGNATURE)
                it.applicationInfo = ApplicationInfo().also { info -> info.packageName = name; info.enabled = true }
            }
        }
        bind("com.google.android.gms.ads.identifier.service.START", ComponentName("com.google.android.gms", "AdId"), service)
    }

    private fun installPlayStoreReferrer() {
        // The store package, its referrer service component, an intent filter for the bind action
        // and the bound service are all registered; the service holds details only under this
        // app's package name.
        install("com.android.vending", 83_000_000)
        val component = ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService")
        val intent = Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(component)
        shadowOf(app.packageManager).addServiceIfNotPresent(component)
        shadowOf(app.packageManager).addIntentFilterForService(component,
            IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"))
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, PlayStoreReferrerService(mapOf(app.packageName to Bundle().apply {
            putString("install_referrer", "utm_source=play")
            putLong("referrer_click_timestamp_seconds", 1_700_000_000)
            putLong("install_begin_timestamp_seconds", 1_700_000_100)
        })))
    }

    @Test
    fun stopClosesEveryCloseableBindingAndStartBindsAnew() {
        val module = app.airbridgeModule
        val closeables = container.resolveAll(Closeable::class.java)
        assertEquals(9, closeables.size)
        assertEquals("4.7.0", container.get<Scrapper>().sdkVersion)
        // stop must close every Closeable component and drop all of them from the container; start
        // must then register a fresh set in which none is closed.
        module.stop()
        assertTrue(closeables.all { (it as Component).isClosed })
        assertTrue(container.resolveAll(Closeable::class.java).isEmpty())
        module.start()
        assertTrue(container.resolveAll(Closeable::class.java).none { (it as Component).isClosed })
    }

    @Test
    fun eachStoreGivesItsReferrerWhenPresent() {
        installPlayStoreReferrer()
        // The provider row is stored under this app's package name as its selection argument, with
        // both times already in seconds.
        provider("com.sec.android.app.samsungapps.referrer", "/referrer", arrayOf(app.packageName),
            arrayOf("install_referrer", "referrer_click_timestamp_seconds", "install_begin_timestamp_seconds"),
            "utm_source=galaxy", 1_700_000_001L, 1_700_000_101L)
        install("com.huawei.appmarket")
        bind("com.huawei.appmarket.referrer.GET_INSTALL_REFERRER", ComponentName("com.huawei.appmarket", "Referrer"),
            AppGalleryReferrerService(mapOf(app.packageName to Bundle().apply {
                putString("install_referrer", "utm_source=appgallery")
                putLong("referrer_click_timestamp_millis", 1_700_000_002_999)
                putLong("install_begin_timestamp_millis", 1_700_000_102_000)
            })))
        assertEquals(ReferrerDetails("utm_source=play", 1_700_000_000, 1_700_000_100),
            await { expandScrapper.fetchGoogleInstallReferrerDetails() })
        assertEquals(ReferrerDetails("utm_source=galaxy", 1_700_000_001, 1_700_000_101),
            await { expandScrapper.fetchGalaxyStoreInstallReferrerDetails() })
        assertEquals(ReferrerDetails("utm_source=appgallery", 1_700_000_002, 1_700_000_102),
            await { expandScrapper.fetchHuaweiInstallReferrerDetails() })
    }

    @Test
    fun huaweiFallsBackToItsProviderAndMetaNeedsItsAppId() {
        // With no AppGallery service bound, the Huawei fetch reads this provider instead, and its
        // string values are parsed into numbers.
        provider("com.huawei.appmarket.commondata", "/item/5", arrayOf(app.packageName), arrayOf("referrer", "click", "install"), "utm_source=hw", "1700000003", "1700000103")
        assertEquals(ReferrerDetails("utm_source=hw", 1_700_000_003, 1_700_000_103),
            await { expandScrapper.fetchHuaweiInstallReferrerDetails() })

        val columns = arrayOf("install_referrer", "is_ct", "actual_timestamp", "error")
        // Stored under the path /1234; the expected details use actual_timestamp for both the
        // click and the install time.
        val meta = provider("com.facebook.katana.provider.InstallReferrerProvider", "/1234", null, columns, "fb_ref", "1", "1700000004", null)
        // Before any facebookAppId is configured, the fetch gives null even though the row exists.
        assertNull(await { expandScrapper.fetchMetaInstallReferrerDetails() })
        // A fresh module initialised with facebookAppId 1234 makes the row at /1234 the one the
        // fetch finds.
        AirbridgeModule().initialize(app, AirbridgeOption("travelio", "token", facebookAppId = "1234"))
        assertEquals(ReferrerDetails("fb_ref", 1_700_000_004, 1_700_000_004),
            await { expandScrapper.fetchMetaInstallReferrerDetails() })
        // A row holding only the error column makes the fetch fail, and await passes the failure
        // on.
        meta.put("/1234", null, columns, null, null, null, "not installed from an ad")
        assertThrows(Exception::class.java) { await { expandScrapper.fetchMetaInstallReferrerDetails() } }
        AirbridgeModule().initialize(app, AirbridgeOption("travelio", "token", facebookAppId = "fb-NOT-REGISTERED-0"))
        // An app id with no matching row gives null rather than an error.
        assertNull(await { expandScrapper.fetchMetaInstallReferrerDetails() })
    }

    @Test
    fun absentStoresGiveNoReferrer() {
        assertNull(await { expandScrapper.fetchGoogleInstallReferrerDetails() })
        assertNull(await { expandScrapper.fetchGalaxyStoreInstallReferrerDetails() })
        assertNull(await { expandScrapper.fetchHuaweiInstallReferrerDetails() })
    }

    @Test
    fun huaweiAdIdComesFromTheBoundServiceAndAllZerosIsRejected() {
        // No service is bound yet; this same result comes back below for an id made of zeros.
        assertEquals(AdvertisingIdInfo("", false), await { expandScrapper.fetchHuaweiAdvertisingIdInfo() })
        install("com.huawei.hwid")
        val component = ComponentName("com.huawei.hwid", "OpenIds")
        bind("com.uodis.opendevice.OPENIDS_SERVICE", component, OpenIdsService("4f1c2a9e-77d0-4d4b-9a55-0c3e5b7d8e21", true))
        assertEquals(AdvertisingIdInfo("4f1c2a9e-77d0-4d4b-9a55-0c3e5b7d8e21", true),
            await { expandScrapper.fetchHuaweiAdvertisingIdInfo() })
        bind("com.uodis.opendevice.OPENIDS_SERVICE", component, OpenIdsService("00000000-0000-0000-0000-000000000000", false))
        assertEquals(AdvertisingIdInfo("", false), await { expandScrapper.fetchHuaweiAdvertisingIdInfo() })
    }

    @Test
    fun aSilentAdIdServiceTimesOut() = runTest {
        install("com.huawei.hwid")
        bind("com.uodis.opendevice.OPENIDS_SERVICE", ComponentName("com.huawei.hwid", "OpenIds"), OpenIdsService("id", false))
        // Nothing idles the main looper here, and the request returns null once virtual time has
        // reached 10_000 ms; runTest skips that wait without real delay.
        assertNull(HuaweiAdvertisingIdClient(app).request())
        assertEquals(10_000L, testScheduler.currentTime)
    }

    @Test
    fun scrapperBuildsDeviceInfoAndEventParts() {
        val scrapper = container.get<Scrapper>()
        // Without Play services there is no gaid, and the expected device UUID is the one
        // generated with null for both leading inputs.
        val deviceInfo = await { scrapper.createDeviceInfo(false, emptyMap(), mapOf("app" to "travelio")) }
        assertNull(deviceInfo.gaid)
        assertEquals(DeviceUuidGenerator.generate(null, null, "4.7.0", false), deviceInfo.deviceUUID)
        assertEquals(deviceInfo.deviceUUID, await { scrapper.getDeviceUUID() })
        assertEquals("Android", deviceInfo.osName)
        assertNull(deviceInfo.deviceInfoForm)
        assertNull(deviceInfo.location)
        assertTrue(deviceInfo.screenInfo.width > 0)
        // With false and no store referrer set up, the part has no Google referrer, and its
        // install timestamp is the package's firstInstallTime.
        val withoutReferrers = await { scrapper.createEventBodyPart(false, "session") }
        assertNull(withoutReferrers.googleInstallReferrer)
        assertEquals(app.packageManager.getPackageInfo(app.packageName, 0).firstInstallTime, withoutReferrers.installTimestamp)
        installPlayStoreReferrer()
        val part = await { scrapper.createEventBodyPart(true, "session") }
        assertEquals("utm_source=play", part.googleReferrerUrl)
        // The store gives the install begin time in seconds and the part carries milliseconds:
        // 1_700_000_100 becomes 1_700_000_100_000.
        assertEquals(1_700_000_100_000L, part.googleInstallBeginTimeMillis)
    }

    @Test
    fun deviceInfoCarriesTheGoogleAdIdFromPlayServices() {
        val id = "38400000-8cf0-11bd-b23e-10b96e4ef00d"
        // With false as the service's second argument, device info reports the id enabled and the
        // UUID is generated from that id.
        installPlayServices(AdvertisingIdService(id, false))
        val deviceInfo = await { container.get<Scrapper>().createDeviceInfo(false, emptyMap(), emptyMap()) }
        assertEquals(id, deviceInfo.gaid)
        assertEquals(true, deviceInfo.gaidEnabled)
        assertEquals(DeviceUuidGenerator.generate(id, null, "4.7.0", false), deviceInfo.deviceUUID)
        installPlayServices(AdvertisingIdService(id, true))
        assertEquals(AdvertisingIdInfo(id, true), await { expandScrapper.fetchGoogleAdvertisingIdInfo() })
    }

    @Test
    fun deviceUuidIsStableAndIgnoresALimitedAdId() {
        val uuid = DeviceUuidGenerator.generate("gaid-1", "ref", "4.7.0", false)
        assertEquals(uuid, DeviceUuidGenerator.generate("gaid-1", "ref", "4.7.0", false))
        // Same inputs give the same UUID and another advertising id gives another, but with the
        // last argument true the advertising id no longer changes the result.
        assertNotEquals(uuid, DeviceUuidGenerator.generate("gaid-2", "ref", "4.7.0", false))
        assertEquals(DeviceUuidGenerator.generate("gaid-1", "ref", "4.7.0", true),
            DeviceUuidGenerator.generate("gaid-2", "ref", "4.7.0", true))
    }

    @Test
    fun aNetworkModelIsParsedThroughItsRule() {
        // Values are converted to the model's field types: the integer 510 becomes the string
        // "510" and the string "true" becomes a Boolean, while the field absent from the map comes
        // out null.
        val info = Parser.parse(NetworkInfo::class.java,
            mapOf("carrier" to "Telkomsel", "mcc" to 510, "mnc" to "10", "cellular" to "true", "wifi" to false))
        assertEquals(NetworkInfo("Telkomsel", "510", "10", true, false, null), info)
        // A map holding only carrier breaks the model's rule and is rejected.
        assertThrows(IllegalArgumentException::class.java) {
            Parser.parse(NetworkInfo::class.java, mapOf("carrier" to "Telkomsel"))
        }
    }
}
