/*
 * Runs the Galaxy Store referrer client on the IO dispatcher and turns its details into a
 * GalaxyStoreInstallReferrerInfo. The result is null when the client gives no details, has no
 * referrer string, or throws.
 */
package co.ab180.airbridge.internal.scrapper.runner

import android.content.Context
import co.ab180.airbridge.internal.source.galaxystore.referrer.GalaxyStoreReferrerClient
import co.ab180.airbridge.internal.scrapper.model.GalaxyStoreInstallReferrerInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Referrer Runner for Samsung Galaxy Store
 *
 * Fetches Install Referrer from Galaxy Store Referrer Client.
 */
class GalaxyStoreInstallReferrerRunner(context: Context) : ReferrerRunner<GalaxyStoreInstallReferrerInfo?> {

    /**
     * The client is built by a lambda handed to ClientHolder. request reads it through get, and
     * close releases it through the same holder.
     */
    private val client = ClientHolder {
        GalaxyStoreReferrerClient(context)
    }

    override suspend fun request(): GalaxyStoreInstallReferrerInfo? = withContext(Dispatchers.IO) {
        try {
            client.get()?.let { details ->
                details.installReferrer()?.let { referrer ->
                    GalaxyStoreInstallReferrerInfo(
                        installReferrer = referrer,
                        referrerClickTimestampSeconds = details.referrerClickTimestampSeconds(),
                        installBeginTimestampSeconds = details.installBeginTimestampSeconds()
                    )
                }
            }
        } catch (_: Exception) {
            // Exceptions from the client are swallowed, so a failed lookup looks the same to
            // callers as having no referrer.
            null
        }
    }

    override fun close() {
        client.close()
    }
}
