package co.ab180.airbridge.internal.installreferrer

import android.content.Context
import co.ab180.airbridge.internal.di.ServiceLocator
import java.util.UUID

/**
 * An id and whether it may be used.
 */
internal class IdentifierData(private val id: String?, private val enabled: Boolean?) {
    fun getId(): String? = id
    fun isEnabled(): Boolean? = enabled
}

/**
 * The install referrer as an id, with its install time in seconds.
 */
internal class InstallReferrerIdData(private val id: String?, private val timestamp: Int?) {
    fun getId(): String? = id
    fun getTimestamp(): Int? = timestamp
}

/**
 * The ids an event carries, each read once and kept until [reset].
 */
internal interface ScrapperDataSource {
    suspend fun getAdvertisingIdData(): IdentifierData?
    suspend fun getInstallReferrerIdData(): InstallReferrerIdData?
    fun getPersistentAppIdData(): IdentifierData?
    fun reset()
}

internal class ScrapperDataSourceImpl : ScrapperDataSource {
    private val context: Context by ServiceLocator.inject(Context::class.java)
    private val expandScrapper: ExpandScrapper by ServiceLocator.inject(ExpandScrapper::class.java)
    private val eventBodyProvider: EventBodyProvider by ServiceLocator.inject(EventBodyProvider::class.java)

    @Volatile private var advertisingIdData: IdentifierData? = null
    @Volatile private var installReferrerIdData: InstallReferrerIdData? = null

    /** The Google advertising id; none when Play services can't give one. */
    override suspend fun getAdvertisingIdData(): IdentifierData? = advertisingIdData ?: try {
        expandScrapper.fetchGoogleAdvertisingIdInfo().takeIf { it.id!!.isNotEmpty() }
            ?.let { IdentifierData(it.id, !it.isLimitAdTrackingEnabled) }
            ?.also { advertisingIdData = it }
    } catch (_: Exception) {
        null
    }

    override suspend fun getInstallReferrerIdData(): InstallReferrerIdData? = installReferrerIdData
        ?: eventBodyProvider.getPlayStoreInstall()
            ?.let { InstallReferrerIdData(it.installReferrer, it.installBeginTimestampSeconds.toInt()) }
            ?.also { installReferrerIdData = it }

    /** An id made once per install and kept in the app's preferences. */
    override fun getPersistentAppIdData(): IdentifierData {
        val preferences = context.getSharedPreferences("airbridge-ids", Context.MODE_PRIVATE)
        val id = preferences.getString("app_id", null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString("app_id", it).apply() }
        return IdentifierData(id, true)
    }

    override fun reset() {
        advertisingIdData = null
        installReferrerIdData = null
    }
}
