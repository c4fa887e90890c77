package co.ab180.airbridge.internal.tracker

import android.content.Context
import co.ab180.airbridge.internal.storage.packet.PacketStorageFactory

/**
 * Prepares tracking: opens the packet storage for this SDK version.
 */
internal object TrackerInitializer {
    fun initialize(context: Context, packetStorageFactory: PacketStorageFactory, sdkVersion: String) {
        // Must run before the packet settings are read, or they report their defaults.
        packetStorageFactory.open(context, sdkVersion)
    }
}
