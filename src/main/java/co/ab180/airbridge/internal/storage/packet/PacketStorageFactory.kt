/*
 * Keeps packet settings in the "airbridge-packet" shared preferences. open must run first, because
 * until it does every getter returns its default.
 */
package co.ab180.airbridge.internal.storage.packet

import android.content.Context
import android.content.SharedPreferences

/**
 * Settings that every packet carries: the SDK version and whether ad tracking is limited.
 */
internal interface PacketStorageFactory {
    fun open(context: Context, sdkVersion: String)
    fun isLimitAdTrackingEnabled(): Boolean
    fun getSdkVersion(): String
}

internal class PacketStorageFactoryImpl : PacketStorageFactory {
    private var preferences: SharedPreferences? = null

    /**
     * Overwrites the stored SDK version on every open. apply writes to disk asynchronously.
     */
    override fun open(context: Context, sdkVersion: String) {
        preferences = context.getSharedPreferences("airbridge-packet", Context.MODE_PRIVATE).apply {
            edit().putString("sdk_version", sdkVersion).apply()
        }
    }

    /**
     * Reads false both before open and while the key is absent.
     */
    override fun isLimitAdTrackingEnabled(): Boolean =
        preferences?.getBoolean("limit_ad_tracking", false) ?: false

    override fun getSdkVersion(): String = preferences?.getString("sdk_version", null) ?: ""
}
