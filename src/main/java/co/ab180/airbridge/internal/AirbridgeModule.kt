/*
 * Wires the SDK's components into a dependency container and controls their lifecycle. initialize
 * builds a base container holding the Application, its Context and the option, then calls start
 * when the option enables the SDK. start registers a scope of component bindings into that
 * container and runs a one-time setup that can clear stored events, initialise tracking and set
 * signature secrets. stop closes every Closeable the container resolves and then unregisters the
 * scope, so start can register a fresh one.
 */
package co.ab180.airbridge.internal

import android.app.Application
import android.content.Context
import co.ab180.airbridge.AirbridgeOption
import co.ab180.airbridge.internal.storage.EventStorage
import co.ab180.airbridge.internal.storage.EventStorageImpl
import co.ab180.airbridge.internal.storage.database.EventDatabaseHelper
import co.ab180.airbridge.internal.storage.packet.PacketStorageFactory
import co.ab180.airbridge.internal.storage.packet.PacketStorageFactoryImpl
import co.ab180.airbridge.internal.info.ClientInfoProvider
import co.ab180.airbridge.internal.info.ClientInfoProviderImpl
import co.ab180.airbridge.internal.info.DeviceInfoProvider
import co.ab180.airbridge.internal.info.DeviceInfoProviderImpl
import co.ab180.airbridge.internal.tracker.TrackerInitializer
import co.ab180.airbridge.internal.installreferrer.ExpandScrapper
import co.ab180.airbridge.internal.installreferrer.ExpandScrapperImpl
import co.ab180.airbridge.internal.installreferrer.DeviceStateProvider
import co.ab180.airbridge.internal.installreferrer.DeviceStateProviderImpl
import co.ab180.airbridge.internal.installreferrer.EventBodyProvider
import co.ab180.airbridge.internal.installreferrer.EventBodyProviderImpl
import co.ab180.airbridge.internal.installreferrer.Scrapper
import co.ab180.airbridge.internal.installreferrer.ScrapperDataSource
import co.ab180.airbridge.internal.installreferrer.ScrapperDataSourceImpl
import co.ab180.airbridge.internal.installreferrer.ScrapperImpl
import co.ab180.airbridge.internal.installreferrer.GoogleReferrerClient
import co.ab180.airbridge.internal.installreferrer.ReferrerClient
import co.ab180.airbridge.internal.installreferrer.ReferrerConnection
import co.ab180.airbridge.internal.installreferrer.ReferrerConnectionImpl
import co.ab180.airbridge.internal.installreferrer.ReferrerFetcher
import co.ab180.airbridge.internal.installreferrer.ReferrerFetcherImpl
import co.ab180.airbridge.internal.installreferrer.ReferrerResolver
import co.ab180.airbridge.internal.installreferrer.ReferrerResolverImpl
import co.ab180.airbridge.internal.signature.SignatureManager
import co.ab180.airbridge.internal.pool.Holder
import co.ab180.airbridge.internal.pool.HolderImpl
import co.ab180.airbridge.internal.pool.Pool
import co.ab180.airbridge.internal.pool.PoolImpl
import co.ab180.airbridge.internal.di.ComponentResolver
import co.ab180.airbridge.internal.di.ContainerBuilder
import co.ab180.airbridge.internal.di.Scope
import co.ab180.airbridge.internal.di.build
import co.ab180.airbridge.internal.di.toAll
import java.io.Closeable
import java.util.concurrent.atomic.AtomicBoolean

internal class AirbridgeModule : Module {

    /**
     * Guards setUpSdk so its body runs at most once per instance; nothing here resets it, so a
     * stop followed by start skips the setup.
     */
    private val initialized = AtomicBoolean(false)

    /**
     * Assigned only in initialize; calling start or stop first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var container: ComponentResolver

    /**
     * Holds the bindings registered by start so that stop can unregister exactly them; null before
     * start and after stop.
     */
    private var scope: Scope? = null

    override fun initialize(application: Application, option: AirbridgeOption) {
        // The base container holds two registered scopes, one for the Application and Context and
        // one for the option, and later code reads both from it.
        container = ContainerBuilder.build {
            register(build {
                bind<Application>(application)
                bind<Context>(application)
            }, build {
                bind<AirbridgeOption>(option)
            })
        }

        // The log level is applied whether or not the SDK is enabled, so logging settings hold
        // even when start is skipped.
        logger.level = option.logLevel.androidLogLevel

        // With the SDK disabled, only the base bindings exist until start is called directly.
        if (option.isSdkEnabled) {
            start()
        }
    }

    /**
     * Reads the option from the base container, so it depends on initialize having run.
     */
    override fun start() {
        val option = container.get<AirbridgeOption>()

        // SDK components; toAll also exposes a binding under each listed type
        scope = build {
            bind<ExpandScrapper> { ExpandScrapperImpl() }
            bind<Scrapper> { ScrapperImpl() }
            bind<EventBodyProvider> { EventBodyProviderImpl() }
            bind<DeviceStateProvider> { DeviceStateProviderImpl() }
            bind<ScrapperDataSource> { ScrapperDataSourceImpl() }
            bind<PacketStorageFactory> { PacketStorageFactoryImpl() }
            bind<EventDatabaseHelper> { EventDatabaseHelper(container<Context>()) }
            bind<EventStorage> { EventStorageImpl(container<EventDatabaseHelper>()) }
            bind<DeviceInfoProvider> { DeviceInfoProviderImpl() }
            bind<ClientInfoProvider> { ClientInfoProviderImpl(option.name, option.token, container<DeviceInfoProvider>()) }
            bind<ReferrerResolver> { ReferrerResolverImpl() }
            // The binding is also listed under Closeable, which lets stop find it through
            // resolveAll(Closeable) without naming the concrete class.
            bind<ReferrerConnectionImpl> { ReferrerConnectionImpl() } toAll arrayOf(ReferrerConnection::class, Closeable::class)
            bind<ReferrerFetcher> { ReferrerFetcherImpl() }
            bind<GoogleReferrerClient> { GoogleReferrerClient() } toAll arrayOf(ReferrerClient::class, Closeable::class)
            bind<Storage> { StorageImpl() }
            bind<SenderImpl> { SenderImpl() } toAll arrayOf(Sender::class, Closeable::class)
            bind<Dispatcher> { DispatcherImpl() }
            bind<TrackerImpl> { TrackerImpl() } toAll arrayOf(Tracker::class, Closeable::class)
            bind<CollectorImpl> { CollectorImpl() } toAll arrayOf(Collector::class, Closeable::class)
            bind<ReporterImpl> { ReporterImpl() } toAll arrayOf(Reporter::class, Closeable::class)
            bind<CacheImpl> { CacheImpl() } toAll arrayOf(Cache::class, Closeable::class)
            bind<PoolImpl> { PoolImpl() } toAll arrayOf(Pool::class, Closeable::class)
            bind<HolderImpl> { HolderImpl() } toAll arrayOf(Holder::class, Closeable::class)
        }
        // Registration must come before setUpSdk, which resolves EventDatabaseHelper and
        // PacketStorageFactory from the container.
        scope?.apply(container::register)

        setUpSdk()
    }

    private fun setUpSdk() {
        // getAndSet makes the check and the flag update a single atomic step, so two concurrent
        // callers cannot both run the setup.
        if (!initialized.getAndSet(true)) {
            val option = container.get<AirbridgeOption>()

            // Clear packet data
            if (option.isResetEventBufferEnabled) {
                // Deletes every row of the event table, since null selection arguments match all
                // rows, and does this before the tracker is initialised so it starts with an empty
                // buffer.
                val db = container.get<EventDatabaseHelper>().writableDatabase
                db.delete("event", null, null)
                db.close()
                logger.log("Clear event packet storage")
            }

            TrackerInitializer.initialize(
                container.get<Context>(),
                container.get<PacketStorageFactory>(),
                "4.7.0"
            )

            // Set signature secrets
            if (option.isSDKSignatureSecretEnabled) {
                // The secret is set only when the option enables signing; otherwise
                // SignatureManager is not touched here.
                SignatureManager.setSecret(option.secretId, option.secretKey)
            }
        }
    }

    override fun stop() {
        // Closing has to happen while the scope is still registered, because after unregistering
        // resolveAll can no longer reach these instances.
        container.resolveAll(Closeable::class.java).forEach { it.close() }

        // After this line scope is null, so a second stop closes whatever is still resolvable but
        // unregisters nothing.
        scope?.apply(container::unregister)
        scope = null
    }
}
