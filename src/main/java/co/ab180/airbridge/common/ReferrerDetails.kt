/*
 * Holds an install referrer string plus click and install-begin timestamps in seconds.
 */
package co.ab180.airbridge.common

data class ReferrerDetails(
    val installReferrer: String?,
    val referrerClickTimestampSeconds: Long,
    val installBeginTimestampSeconds: Long
)
