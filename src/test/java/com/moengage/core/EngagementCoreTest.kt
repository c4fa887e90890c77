/*
 * Checks the engagement SDK's default instance as the running app builds it from its config
 * resources: the parsed config and its serializer, how activity, user and SDK state changes reach
 * observers, the operation blockers, the debug-build crash on a misconfiguration, and
 * de-initialisation. Observers are registered through Notifier before the event that triggers
 * them. Latches or deadline polls are used wherever the result appears on another thread. Several
 * tests change shared state of the instance, such as stored SDK status, remote config and the
 * global debug flag.
 */
package com.moengage.core

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.os.Looper
import com.moengage.core.config.NetworkAuthorizationConfig
import com.moengage.core.exceptions.ConfigurationMismatchError
import com.moengage.core.internal.global.GlobalState
import com.moengage.core.internal.SdkInstanceManager
import com.moengage.core.internal.initialisation.DeInitialisationHandler
import com.moengage.core.internal.initialisation.InitConfig
import com.moengage.core.internal.initialisation.InitialisationConfigFileParser
import com.moengage.core.internal.model.SdkStatus
import com.moengage.core.internal.model.initialisation.InitialisationConfigSource
import com.moengage.core.internal.model.network.config.ConfigResponse
import com.moengage.core.internal.model.remoteconfig.RemoteConfig
import com.moengage.core.internal.notifier.Notifier
import com.moengage.core.internal.notifier.appstate.AppState
import com.moengage.core.internal.notifier.appstate.AppStateObserver
import com.moengage.core.internal.notifier.model.TaskType
import com.moengage.core.internal.notifier.sdkstate.SdkTrackingState
import com.moengage.core.internal.notifier.sdkstate.SdkTrackingStateObserver
import com.moengage.core.internal.notifier.userstate.UserState
import com.moengage.core.internal.notifier.userstate.UserStateObserver
import com.moengage.core.internal.serializers.InitConfigSerializer
import com.moengage.core.internal.state.SdkOperationBlockerManager
import com.moengage.core.internal.state.evaluateAccountSuspension
import com.moengage.core.internal.state.isAccountActive
import com.moengage.core.internal.state.isOperational
import com.moengage.core.internal.state.isSdkEnabled
import com.moengage.core.internal.state.isUserActivityAllowed
import com.moengage.core.internal.utils.coreRepository
import com.moengage.core.internal.utils.handleStateObserverTask
import com.moengage.core.model.SdkState
import com.obviren.travelioapp.MainActivity
import com.obviren.travelioapp.MainApplication
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EngagementCoreTest {
    private val app get() = RuntimeEnvironment.getApplication() as MainApplication
    private val instance get() = app.engagementInstance!!

    /** The app's resources with one integer or string replaced, as another config file would give. */
    @Suppress("DEPRECATION")
    private fun contextWith(id: Int, value: Any): Context = object : ContextWrapper(app) {
        override fun getResources(): Resources = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
            override fun getString(resId: Int): String = if (resId == id) value as String else super.getString(resId)
            override fun getInteger(resId: Int): Int = if (resId == id) value as Int else super.getInteger(resId)
        }
    }

    @Test
    fun theConfigFileGivesTheDefaultInstance() {
        val config = instance.initConfig
        assertEquals("TRAVELIO01", config.appId)
        assertEquals(DataCenter.DATA_CENTER_1, config.dataCenter)
        assertEquals(LogLevel.INFO, config.log.level)
        assertEquals(InitialisationConfigSource.FILE, config.source)
        assertEquals("MMM dd, hh:mm a", config.cardConfig.dateFormat)
        assertTrue(config.cardConfig.placeHolderImage > 0)
        assertTrue(instance.instanceMeta.isDefaultInstance)
        // Looking up with a null app id returns the default instance.
        assertEquals(instance, SdkInstanceManager.getSdkInstance(null))
    }

    @Test
    fun aBlankWorkspaceOrAnUnknownDataCenterIsAConfigurationError() {
        assertThrows(ConfigurationMismatchError::class.java) {
            // A workspace id of only spaces counts as blank.
            InitialisationConfigFileParser(contextWith(R.string.com_moengage_core_workspace_id, "  ")).getInitConfig()
        }
        assertThrows(ConfigurationMismatchError::class.java) {
            // A data center value of 7 is treated as unknown.
            InitialisationConfigFileParser(contextWith(R.integer.com_moengage_core_data_center, 7)).getInitConfig()
        }
    }

    @Test
    fun initConfigRoundTripsThroughItsSerializer() {
        val json = Json.encodeToString(InitConfigSerializer(), instance.initConfig)
        val decoded: InitConfig = Json.decodeFromString(InitConfigSerializer(), json)
        assertEquals("TRAVELIO01", decoded.appId)
        assertEquals(instance.initConfig.push, decoded.push)
        assertEquals(instance.initConfig.networkRequestConfig, decoded.networkRequestConfig)
        // Re-encoding the decoded config gives identical JSON, so no field is lost or changed in
        // the round trip.
        assertEquals(json, Json.encodeToString(InitConfigSerializer(), decoded))
    }

    @Test
    fun anActivityBringsTheAppToTheForegroundAndBack() {
        val states = mutableListOf<AppState>()
        Notifier.addAppStateObserver(instance, AppStateObserver { states += it.state })
        // setup creates, starts and resumes the activity, and pause and stop then send the app to
        // the background, giving exactly three states in this order.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity.pause().stop()
        assertEquals(listOf(AppState.ACTIVITY_CREATED, AppState.APP_FOREGROUND, AppState.APP_BACKGROUND), states)
    }

    @Test
    fun userAndSdkStateChangesReachTheirObservers() {
        val userStates = CopyOnWriteArrayList<Pair<UserState, String?>>()
        val ran = CountDownLatch(1)
        // This observer's work runs on the instance's task handler, off the test thread, so
        // results go into a CopyOnWriteArrayList and the latch waits for the first run.
        Notifier.addUserStateObserver(instance, UserStateObserver { data ->
            // An observer that asks for async handling runs its work on the instance's task handler.
            instance.handleStateObserverTask(data, TaskType.SUBMIT_RUNNABLE) {
                userStates += data.state to data.data.getString("uid")
                ran.countDown()
            }
        })
        val sdkStates = mutableListOf<SdkTrackingState>()
        Notifier.addSdkTrackingStateObserver(instance, SdkTrackingStateObserver { sdkStates += it.state })
        Notifier.onUserUniqueIdSet(instance, "traveller-7")
        assertTrue(ran.await(5, TimeUnit.SECONDS))
        assertEquals(listOf(UserState.USER_UNIQUE_ID_SET to "traveller-7"), userStates.toList())
        Notifier.onSdkChange(instance, SdkState.DISABLED)
        Notifier.onLogoutStarted(instance, false)
        // sdkStates is checked without waiting, so SDK-state observers are expected to be told on
        // the calling thread.
        assertEquals(listOf(SdkTrackingState.SDK_DISABLED), sdkStates)
        assertEquals(UserState.LOGOUT_STARTED, userStates.last().first)
    }

    @Test
    fun theBlockerStopsOperationsWhenTheSdkIsDisabledOrTheAccountSuspended() {
        assertTrue(instance.isOperational() && instance.isUserActivityAllowed())
        instance.coreRepository(app).storeSdkStatus(SdkStatus(false))
        SdkOperationBlockerManager.getInstance(instance).evaluateAndUpdateInstanceStateBlockers(app)
        assertFalse(instance.isSdkEnabled())
        assertFalse(instance.isOperational())
        // A disabled SDK also turns off operation and user activity.
        assertFalse(instance.isUserActivityAllowed())
        instance.coreRepository(app).storeSdkStatus(SdkStatus(true))
        // An app state of blocked, evaluated through evaluateAccountSuspension, marks the account
        // inactive while the SDK stays enabled; either this or a disabled SDK makes the instance
        // non-operational.
        instance.remoteConfig = RemoteConfig.fromConfigResponse(ConfigResponse(appState = "blocked"))
        SdkOperationBlockerManager.getInstance(instance).evaluateAndUpdateInstanceStateBlockers(app)
        instance.evaluateAccountSuspension(app)
        assertTrue(instance.isSdkEnabled())
        assertFalse(instance.isAccountActive())
        assertFalse(instance.isOperational())
    }

    @Test
    fun inADebugBuildAMisconfigurationIsThrownAndTrackedAsACrash() {
        // The flag is global to the process, so the finally block must restore it or later tests
        // would run as debug builds.
        GlobalState.isDebugBuild = true
        try {
            // JWT off yet enabled for all users is the mismatch checked here; the stored crash
            // trace must name the isJwtEnabled rule.
            instance.initConfig.networkRequestConfig = instance.initConfig.networkRequestConfig.copy(
                networkAuthorizationConfig = NetworkAuthorizationConfig(isJwtEnabled = false, shouldEnableForAllUsers = true)
            )
            assertTrue(DeInitialisationHandler(instance).shouldDeInitializeSDK())
            val deadline = System.currentTimeMillis() + 5000
            // The crash record appears some time after the call, so the repository is polled for
            // up to five seconds.
            while (instance.coreRepository(app).getCrashData(5).isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(10)
            assertTrue(instance.coreRepository(app).getCrashData(5).single().trace.contains("isJwtEnabled should be true"))
        } finally {
            GlobalState.isDebugBuild = false
        }
    }

    @Test
    fun deInitialisationRemovesTheInstanceAndTellsObservers() {
        val told = CountDownLatch(1)
        Notifier.addSdkTrackingStateObserver(instance, SdkTrackingStateObserver {
            if (it.state == SdkTrackingState.SDK_DE_INITIALISED) told.countDown()
        })
        val handler = DeInitialisationHandler(instance)
        // With the default config the handler does not call for de-initialisation, so
        // deInitialiseSDK is invoked directly.
        assertFalse(handler.shouldDeInitializeSDK())
        handler.deInitialiseSDK(app)
        // Up to 15 seconds for the de-initialised notice; the main looper is then drained and the
        // instance list polled, since removal is awaited separately from the notice.
        assertTrue(told.await(15, TimeUnit.SECONDS))
        shadowOf(Looper.getMainLooper()).idle()
        val deadline = System.currentTimeMillis() + 5000
        while (SdkInstanceManager.getAllInstances().isNotEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(5)
        // The instance is looked up by the app id the config file gives.
        assertNull(SdkInstanceManager.getSdkInstance("TRAVELIO01"))
    }
}
