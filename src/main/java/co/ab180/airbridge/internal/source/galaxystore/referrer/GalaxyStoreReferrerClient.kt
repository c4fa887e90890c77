/*
 * Queries the Galaxy Store's referrer content provider, passing this app's package name as the
 * selection argument, and turns the first row into a details object. The client holds no
 * connection, so closing it does nothing.
 */
package co.ab180.airbridge.internal.source.galaxystore.referrer

import android.content.Context
import android.net.Uri
import co.ab180.airbridge.internal.scrapper.runner.DetailsClient

/**
 * Reads this app's install referrer from the Galaxy Store's referrer provider; null when the
 * store is absent or has none.
 */
internal class GalaxyStoreReferrerClient(context: Context) : DetailsClient<GalaxyStoreReferrerDetails> {
    private val context = context.applicationContext

    /**
     * The query result is null when the provider is absent, and a cursor with no rows also gives
     * null. `use` closes the cursor on the early return too. Looking up a missing column throws.
     */
    override suspend fun request(): GalaxyStoreReferrerDetails? =
        context.contentResolver.query(URI, null, null, arrayOf(context.packageName), null)?.use { cursor ->
            if (!cursor.moveToFirst()) return null
            GalaxyStoreReferrerDetails(
                cursor.getString(cursor.getColumnIndexOrThrow("install_referrer")),
                cursor.getLong(cursor.getColumnIndexOrThrow("referrer_click_timestamp_seconds")),
                cursor.getLong(cursor.getColumnIndexOrThrow("install_begin_timestamp_seconds"))
            )
        }

    override fun close() = Unit

    companion object {
        val URI: Uri = Uri.parse("content://com.sec.android.app.samsungapps.referrer/referrer")
    }
}

internal class GalaxyStoreReferrerDetails(
    private val installReferrer: String?,
    private val referrerClickTimestampSeconds: Long,
    private val installBeginTimestampSeconds: Long
) {
    fun installReferrer(): String? = installReferrer
    fun referrerClickTimestampSeconds(): Long = referrerClickTimestampSeconds
    fun installBeginTimestampSeconds(): Long = installBeginTimestampSeconds
}
