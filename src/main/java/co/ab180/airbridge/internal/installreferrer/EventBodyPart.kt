/*
 * Bundles optional install referrer results from the Google, Huawei, Galaxy Store and Meta sources
 * with an install timestamp. The computed properties re-expose these values, and the Google
 * second-based timestamps come out in milliseconds.
 */
package co.ab180.airbridge.internal.installreferrer

import co.ab180.airbridge.internal.scrapper.model.GalaxyStoreInstallReferrerInfo
import co.ab180.airbridge.internal.scrapper.model.GoogleInstallReferrerInfo
import co.ab180.airbridge.internal.scrapper.model.HuaweiInstallReferrerInfo
import co.ab180.airbridge.internal.scrapper.model.MetaInstallReferrerInfo

internal data class EventBodyPart(
    val googleInstallReferrer: GoogleInstallReferrerInfo? = null,
    val huaweiInstallReferrer: HuaweiInstallReferrerInfo? = null,
    val galaxyStoreInstallReferrer: GalaxyStoreInstallReferrerInfo? = null,
    val metaInstallReferrer: MetaInstallReferrerInfo? = null,
    val installTimestamp: Long? = null
) {

    val galaxyStoreReferrer: GalaxyStoreInstallReferrerInfo? get() = galaxyStoreInstallReferrer
    val googleReferrer: GoogleInstallReferrerInfo? get() = googleInstallReferrer
    val huaweiReferrer: HuaweiInstallReferrerInfo? get() = huaweiInstallReferrer
    /**
     * Null when either the Google info or its begin timestamp is null; for example 1,600 seconds
     * becomes 1,600,000 milliseconds.
     */
    val googleInstallBeginTimeMillis: Long? get() = googleInstallReferrer?.installBeginTimestampSeconds?.times(1000) // seconds to millis
    /**
     * Passed through with no unit conversion, unlike the Google timestamp getters.
     */
    val installTimestampMillis: Long? get() = installTimestamp
    val metaReferrer: MetaInstallReferrerInfo? get() = metaInstallReferrer
    val googleReferrerUrl: String? get() = googleInstallReferrer?.installReferrer
    val googleReferrerClickTimeMillis: Long? get() = googleInstallReferrer?.referrerClickTimestampSeconds?.times(1000) // seconds to millis
}
