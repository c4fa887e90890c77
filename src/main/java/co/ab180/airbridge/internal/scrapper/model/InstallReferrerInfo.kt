package co.ab180.airbridge.internal.scrapper.model

/**
 * Each store's install referrer, with its timestamps in seconds.
 */
data class GoogleInstallReferrerInfo(
    val installReferrer: String?,
    val referrerClickTimestampSeconds: Long,
    val installBeginTimestampSeconds: Long,
    val referrerClickTimestampServerSeconds: Long,
    val installBeginTimestampServerSeconds: Long,
    val googlePlayInstant: Boolean,
    val installVersion: String?
)

/**
 * Huawei and Galaxy Store report only the referrer and the two client-side timestamps, with no
 * server times, instant flag or version.
 */
data class HuaweiInstallReferrerInfo(
    val installReferrer: String?,
    val referrerClickTimestampSeconds: Long,
    val installBeginTimestampSeconds: Long
)

data class GalaxyStoreInstallReferrerInfo(
    val installReferrer: String?,
    val referrerClickTimestampSeconds: Long,
    val installBeginTimestampSeconds: Long
)

/**
 * Meta's install referrer; [error] is set instead when Meta's source answered with one.
 */
data class MetaInstallReferrerInfo(
    val installReferrer: String?,
    val timestampSeconds: Long?,
    val error: String?
)
