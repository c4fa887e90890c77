package co.ab180.airbridge.internal.scrapper.runner

import android.content.Context
import android.net.Uri
import co.ab180.airbridge.internal.network.model.MetaInstallReferrerData
import co.ab180.airbridge.internal.parser.Parser
import co.ab180.airbridge.internal.scrapper.model.MetaInstallReferrerInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Referrer Runner for Meta: reads the install referrer that the Facebook app keeps for this app's
 * Facebook app id.
 */
class MetaInstallReferrerScrapper(
    context: Context,
    private val facebookAppId: String?
) : ReferrerRunner<MetaInstallReferrerInfo?> {
    private val context = context.applicationContext

    /** Null without an app id or without the Facebook app; Meta's own error comes back as [MetaInstallReferrerInfo.error]. */
    override suspend fun request(): MetaInstallReferrerInfo? = withContext(Dispatchers.IO) {
        // Without an app id there is no provider path to ask.
        facebookAppId ?: return@withContext null
        val uri = Uri.parse("content://com.facebook.katana.provider.InstallReferrerProvider/$facebookAppId")
        // The cursor is read by position, so this order must match the getString indices below.
        val columns = arrayOf("install_referrer", "is_ct", "actual_timestamp", "error")
        try {
            // query gives null when no provider answers, and that also ends as null.
            context.contentResolver.query(uri, columns, null, null, null)?.use { cursor ->
                if (!cursor.moveToFirst()) return@withContext null
                val source = mapOf(
                    "installReferrer" to cursor.getString(0),
                    "isCT" to cursor.getString(1),
                    "actualTimestampSeconds" to cursor.getString(2),
                    "error" to cursor.getString(3)
                )
                val data = Parser.parse(MetaInstallReferrerData::class.java, source)
                MetaInstallReferrerInfo(data.referrer, data.actualTimestampSeconds, data.error)
            }
        } catch (_: Exception) {
            // Any exception from the query, the cursor or the parser gives null instead of
            // reaching the caller.
            null
        }
    }

    /**
     * Each request opens and closes its own cursor, so nothing is held between calls.
     */
    override fun close() = Unit
}
