package co.ab180.airbridge.internal.installreferrer

import co.ab180.airbridge.common.AdvertisingIdInfo
import co.ab180.airbridge.common.ReferrerDetails

/**
 * Reads install referrers from each store and advertising ids from each provider.
 */
internal interface ExpandScrapper {
    suspend fun fetchGalaxyStoreInstallReferrerDetails(): ReferrerDetails?
    suspend fun fetchHuaweiInstallReferrerDetails(): ReferrerDetails?
    suspend fun fetchGoogleInstallReferrerDetails(): ReferrerDetails?
    suspend fun fetchMetaInstallReferrerDetails(): ReferrerDetails?
    suspend fun fetchHuaweiAdvertisingIdInfo(): AdvertisingIdInfo
    suspend fun fetchGoogleAdvertisingIdInfo(): AdvertisingIdInfo
}
