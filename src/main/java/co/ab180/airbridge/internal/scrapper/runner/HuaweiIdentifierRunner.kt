/*
 * Reads the Huawei advertising identifier and its limit-ad-tracking flag into an AdvertisingInfo.
 * It returns null when the client gives no details or IdentifierValidator rejects the id.
 */
package co.ab180.airbridge.internal.scrapper.runner

import android.content.Context
import co.ab180.airbridge.internal.source.huawei.identifier.HuaweiIdentifierClient
import co.ab180.airbridge.internal.util.IdentifierValidator
import co.ab180.airbridge.internal.advertising.huawei.AdvertisingInfo

class HuaweiIdentifierRunner(context: Context) : ReferrerRunner<AdvertisingInfo?> {

    private val client = ClientHolder {
        HuaweiIdentifierClient(context)
    }

    /**
     * There is no withContext or try here, so this runs on the caller's dispatcher and client
     * exceptions reach the caller.
     */
    override suspend fun request(): AdvertisingInfo? {
        val details = client.get()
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
