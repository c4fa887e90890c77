package co.ab180.airbridge.internal.scrapper.runner

import android.content.Context
import co.ab180.airbridge.internal.source.google.identifier.GoogleIdentifierClient
import co.ab180.airbridge.internal.util.IdentifierValidator
import co.ab180.airbridge.internal.advertising.huawei.AdvertisingInfo

/**
 * Referrer Runner for Google Play Services Ad Identifier.
 *
 * Retrieves Google Advertising ID (GAID) from Google Play Services Identifier Client.
 */
class GoogleIdentifierRunner(context: Context) : ReferrerRunner<AdvertisingInfo?> {

    private val client = ClientHolder {
        GoogleIdentifierClient(context)
    }

    /**
     * Unlike the referrer runners, this does not switch dispatchers or catch exceptions, so it
     * runs on the caller's context and errors propagate.
     */
    override suspend fun request(): AdvertisingInfo? {
        val details = client.get()
        // An id that fails validation is treated the same as no id at all, so invalid values never
        // reach AdvertisingIdData.
        return if (details != null && IdentifierValidator.isValid(details.id())) {
            AdvertisingInfo(
                id = details.id(),
                limitAdTrackingEnabled = details.limitAdTracking()
            )
        } else {
            null
        }
    }

    override fun close() {
        client.close()
    }
}
