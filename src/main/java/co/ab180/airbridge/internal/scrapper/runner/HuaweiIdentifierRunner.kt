package co.ab180.airbridge.internal.scrapper.runner

import android.content.Context
import co.ab180.airbridge.internal.source.huawei.identifier.HuaweiIdentifierClient
import co.ab180.airbridge.internal.util.IdentifierValidator
import co.ab180.airbridge.internal.scrapper.installreferrer.AdvertisingIdData

class HuaweiIdentifierRunner(context: Context) : ReferrerRunner<AdvertisingIdData?> {

    private val client = ClientHolder {
        HuaweiIdentifierClient(context)
    }

    /**
     * Errors from the client are not caught here and reach the caller.
     */
    override suspend fun request(): AdvertisingIdData? {
        val details = client.get()
        // An id rejected by IdentifierValidator is dropped and null returned.
        return if (details != null && IdentifierValidator.isValid(details.id())) {
            AdvertisingIdData(
                advertisingId = details.id(),
                isLimitAdTrackingEnabled = details.limitAdTracking()
            )
        } else {
            null
        }
    }

    override fun close() {
        client.close()
    }
}
