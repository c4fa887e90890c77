package co.ab180.airbridge.internal.source.huawei.identifier

import android.content.Context
import co.ab180.airbridge.internal.advertising.huawei.HuaweiAdvertisingIdClient
import co.ab180.airbridge.internal.scrapper.runner.DetailsClient
import co.ab180.airbridge.internal.thirdparty.common.identifier.IdentifierDetails

/**
 * Reads the Huawei OAID from the OpenIDs service; null when it is missing or silent.
 */
internal class HuaweiIdentifierClient(context: Context) : DetailsClient<IdentifierDetails> {
    private val client = HuaweiAdvertisingIdClient(context)

    /**
     * A null answer passes through; otherwise it is mapped to the shared IdentifierDetails.
     */
    override suspend fun request(): IdentifierDetails? =
        client.request()?.let { IdentifierDetails(it.id, it.limitAdTrackingEnabled) }

    override fun close() = client.close()
}
