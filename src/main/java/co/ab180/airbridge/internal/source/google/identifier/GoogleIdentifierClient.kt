/*
 * Fetches the Play services advertising id and wraps it with its limit-ad-tracking flag. Nothing
 * is held between calls, so closing does nothing.
 */
package co.ab180.airbridge.internal.source.google.identifier

import android.content.Context
import co.ab180.airbridge.internal.scrapper.runner.DetailsClient
import co.ab180.airbridge.internal.thirdparty.common.identifier.IdentifierDetails
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the Google advertising id from Play services; throws when Play services can't give it.
 */
internal class GoogleIdentifierClient(context: Context) : DetailsClient<IdentifierDetails> {
    private val context = context.applicationContext

    /**
     * The Play services lookup must not run on the main thread, so it moves to Dispatchers.IO.
     */
    override suspend fun request(): IdentifierDetails = withContext(Dispatchers.IO) {
        AdvertisingIdClient.getAdvertisingIdInfo(context).let { IdentifierDetails(it.id, it.isLimitAdTrackingEnabled) }
    }

    override fun close() = Unit
}
