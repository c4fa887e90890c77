/*
 * The application entry point: it serves the React Native host and sets up the app's native SDKs
 * in onCreate, in this order: the card payment session, the scan event store with its retry sync,
 * attribution, calls with an incoming-call listener and, when file-based configuration is enabled,
 * a default engagement instance. Each step exposes its object through a lateinit property with a
 * private setter, so a property can be read only after onCreate has reached its step. The
 * engagement block registers the instance and may de-initialise it and return early. Otherwise it
 * registers the modules and sends the initialised notice before publishing the instance.
 */
package com.obviren.travelioapp

import android.app.Application
import android.content.Intent
import androidx.room.Room
import androidx.work.WorkManager
import app.retry.RetryDeps
import app.retry.RetryObserver
import app.retry.RetryWorkerFactory
import app.retry.WorkManagerFactory
import app.retry.WorkManagerModule
import app.scan.store.EventDao
import app.scan.store.EventDatabase
import app.scan.sync.SyncDependencies
import app.share.SharePackage
import co.ab180.airbridge.AirbridgeOption
import co.ab180.airbridge.internal.AirbridgeModule
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.moengage.analytics.internal.AppStatusHandler
import com.moengage.analytics.internal.SessionHandler
import com.moengage.campaigns.core.internal.CampaignsCoreHandlerImpl
import com.moengage.core.internal.CoreInstanceProvider
import com.moengage.core.internal.SdkInstanceManager
import com.moengage.core.internal.debugger.crashtracker.CrashSyncHandler
import com.moengage.core.internal.debugger.crashtracker.CrashTrackerManager
import com.moengage.core.internal.featureusage.CoreFeaturesProvider
import com.moengage.core.internal.featureusage.FeaturesUsageTracker
import com.moengage.core.internal.global.GlobalState
import com.moengage.core.internal.initialisation.DeInitialisationHandler
import com.moengage.core.internal.initialisation.InitialisationConfigFileParser
import com.moengage.core.internal.lifecycle.LifecycleManager
import com.moengage.core.internal.model.InstanceMeta
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.remoteconfig.RemoteConfig
import com.moengage.core.internal.notifier.Notifier
import com.moengage.core.internal.utils.CoreUtils
import com.moengage.core.internal.utils.coreRepository
import com.moengage.core.model.AppStatus
import com.moengage.inapp.internal.observers.GlobalInAppStateObserver
import com.moengage.inapp.internal.observers.InAppStateObserver
import com.moengage.pushbase.internal.observers.PushBaseAppStateObserver
import com.sendbird.calls.DirectCall
import com.sendbird.calls.SendBirdCall
import com.sendbird.calls.handler.SendBirdCallListener
import com.moengage.core.model.environment.MoEngageEnvironment
import com.obviren.travelioapp.Module.FirebasePerfLogger.FirebasePerfLoggerPackage
import com.solnodex.session.cards.network.CardsClient
import com.solnodex.session.cards.network.CardsPaymentSession
import common.Logger
import compressor.CompressorPackage
import galnoren.EndpointProvider
import galnoren.GalnorenServiceFactory
import galnoren.RetrofitClientFactory
import javax.inject.Provider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retry.RetryPolicyManager
import utils.StringUtils

class MainApplication : Application(), ReactApplication {

    /**
     * getPackages returns exactly these three packages, so a native package has to be added to
     * this list to reach this host.
     */
    private val mReactNativeHost: ReactNativeHost = object : ReactNativeHost(this) {
        override fun getPackages(): List<ReactPackage> =
            listOf(FirebasePerfLoggerPackage(), CompressorPackage(), SharePackage())
    }

    /**
     * Each lateinit property is assigned once in onCreate; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var cardsPaymentSession: CardsPaymentSession
        private set
    lateinit var eventDao: EventDao
        private set
    lateinit var syncDependencies: SyncDependencies
        private set
    lateinit var workManager: WorkManager
        private set
    internal lateinit var airbridgeModule: AirbridgeModule
        private set
    /**
     * Null until the engagement block finishes. It stays null when file-based configuration is off
     * or the instance is de-initialised.
     */
    internal var engagementInstance: SdkInstance? = null
        private set

    override fun onCreate() {
        super.onCreate()
        // Endpoints default to the services' hosts; a system property points one elsewhere.
        cardsPaymentSession = CardsPaymentSession(
            CardsClient(System.getProperty("cards.api.url", CardsClient.DEFAULT_BASE_URL)),
            Logger("CardsPaymentSession")
        )

        // Device-fingerprint scan SDK: stored scan events, sent by a retry worker that the observer
        // schedules whenever the newest stored event changes.
        eventDao = Room.databaseBuilder(this, EventDatabase::class.java, "galnoren-events.db").build().eventDao()
        // Unlike the cards URL, this call passes no default, so the provider receives null when
        // the property is unset.
        val endpoints = EndpointProvider(System.getProperty("galnoren.api.url"))
        // The client factory gets a lambda that returns the same provider on every call.
        val service = GalnorenServiceFactory(RetrofitClientFactory { endpoints }).get()
        val scanLogger = logging.Logger()
        // One IO-dispatcher scope is shared by the sync dependencies and the observer launched
        // below. It has no parent Job, and nothing in onCreate cancels it.
        val ioScope = CoroutineScope(Dispatchers.IO)
        syncDependencies = SyncDependencies(
            service, eventDao, StringUtils(), RetryPolicyManager(), scanLogger, ioScope, getString(R.string.galnoren_api_key)
        )
        // The providers are lambdas, so the worker factory reads syncDependencies only when a
        // provider is invoked; syncDependencies is already assigned by then.
        workManager = WorkManagerFactory(WorkManagerModule(), Provider { this }, Provider { RetryWorkerFactory(syncDependencies) }).get()
        val retryObserver = RetryObserver(RetryDeps(syncDependencies, workManager, scanLogger))
        // observe runs on the IO scope, so onCreate goes on without waiting for it.
        ioScope.launch { retryObserver.observe() }

        // Attribution SDK: its module starts with the app.
        airbridgeModule = AirbridgeModule()
        // The attribution app name and token come from string resources.
        airbridgeModule.initialize(
            this, AirbridgeOption(getString(R.string.airbridge_app_name), getString(R.string.airbridge_app_token))
        )

        // Calls SDK: its backend host follows the app id; sign-in and calls go through its API.
        SendBirdCall.init(this, getString(R.string.calls_app_id))
        // An incoming call opens the incoming-call screen, as the React Native layer does.
        SendBirdCall.addListener("incoming-call", object : SendBirdCallListener() {
            // The listener starts the activity from the application context, which requires
            // FLAG_ACTIVITY_NEW_TASK. The call's id travels as the callId extra.
            override fun onRinging(call: DirectCall) {
                startActivity(
                    Intent(this@MainApplication, IncomingCallActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("callId", call.callId)
                )
            }
        })

        // Engagement SDK: the default instance from the config-file resources.
        val configParser = InitialisationConfigFileParser(this)
        // When file-based initialisation is off, none of the engagement steps run.
        if (configParser.isFileBasedInitialisationEnabled()) {
            // Initialised before the environment switch below, which reads
            // GlobalState.isDebugBuild.
            GlobalState.initialise(this)
            val initConfig = configParser.getInitConfig()
            // TEST and LIVE fix the flag. DEFAULT follows the build, so a debug build counts as a
            // test environment.
            val isTestEnvironment = when (initConfig.environmentConfig.environment) {
                MoEngageEnvironment.TEST -> true
                MoEngageEnvironment.LIVE -> false
                MoEngageEnvironment.DEFAULT -> GlobalState.isDebugBuild
            }
            val instance = SdkInstance(
                InstanceMeta(initConfig.appId, isDefaultInstance = true, isTestEnvironment = isTestEnvironment),
                initConfig,
                RemoteConfig.defaultConfig()
            )
            // The instance is added before the de-initialisation check, so that check may take
            // down an instance that is already registered.
            SdkInstanceManager.addInstance(instance)
            // A configuration the app's modules can't serve (encryption or JWT without the
            // security module, a partner without its artifact) takes the instance down again.
            val deInitialisationHandler = DeInitialisationHandler(instance)
            // Returning here skips every later module set-up and leaves engagementInstance null;
            // the SDKs set up above stay initialised.
            if (deInitialisationHandler.shouldDeInitializeSDK()) {
                deInitialisationHandler.deInitialiseSDK(this)
                return
            }
            LifecycleManager.initialise(this)
            CoreInstanceProvider.getControllerForInstance(instance)
            // The modules register with the instance: session tracking, campaigns core, push base,
            // in-app (which also keeps the activity in-apps are shown in).
            SessionHandler.getHandler(this, instance)
            CampaignsCoreHandlerImpl().setup(this, instance)
            Notifier.addAppStateObserver(instance, PushBaseAppStateObserver(this, instance))
            GlobalInAppStateObserver.setupGlobalStateObserver()
            InAppStateObserver.setupStateObserver(this, instance)
            // getInstallStatus true means an earlier install was recorded, so the status is
            // tracked as UPDATE; otherwise it is tracked as INSTALL.
            AppStatusHandler(instance).trackAppStatus(
                this, if (instance.coreRepository(this).getInstallStatus()) AppStatus.UPDATE else AppStatus.INSTALL
            )
            CrashTrackerManager.setup(this)
            // The crash tracker is set up first; then pending crash logs are synced
            // asynchronously.
            CrashSyncHandler.getInstance(this, instance).syncPendingCrashLogsAsync()
            FeaturesUsageTracker.getInstance(this, instance).setupUsageTracker(CoreUtils.getSdkVersion())
            CoreFeaturesProvider(this, instance).trackInitialisationConfigUsage()
            // Sent after the modules above have registered with the instance.
            Notifier.notifySdkInitialised(instance)
            // Assigned last, so a non-null value means every step above has run.
            engagementInstance = instance
        }
    }

    override fun getReactNativeHost(): ReactNativeHost = mReactNativeHost
}
