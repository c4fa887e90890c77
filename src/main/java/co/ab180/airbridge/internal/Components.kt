package co.ab180.airbridge.internal

import java.io.Closeable

/**
 * A component that the module closes on stop.
 */
internal abstract class Component : Closeable {
    @Volatile
    var isClosed = false
        private set

    override fun close() {
        isClosed = true
    }
}

internal interface Storage
internal class StorageImpl : Storage

internal interface Sender
internal class SenderImpl : Component(), Sender

internal interface Dispatcher
internal class DispatcherImpl : Dispatcher

internal interface Tracker
internal class TrackerImpl : Component(), Tracker

internal interface Collector
internal class CollectorImpl : Component(), Collector

internal interface Reporter
internal class ReporterImpl : Component(), Reporter

internal interface Cache
internal class CacheImpl : Component(), Cache
