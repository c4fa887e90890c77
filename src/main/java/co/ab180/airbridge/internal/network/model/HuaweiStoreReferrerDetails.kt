/*
 * Holds a nullable referrer string and two non-null Long timestamps in seconds, using the same
 * ParsedKey strings as the matching properties of GoogleReferrerDetails.
 */
package co.ab180.airbridge.internal.network.model

import co.ab180.airbridge.internal.parser.ParsedKey
import co.ab180.airbridge.internal.parser.RuleWith
import co.ab180.airbridge.internal.parser.rule.HuaweiStoreReferrerParser

/**
 * RuleWith names HuaweiStoreReferrerParser for this class.
 */
@RuleWith(HuaweiStoreReferrerParser::class)
internal data class HuaweiStoreReferrerDetails(
    @field:ParsedKey("installReferrer") val referrer: String?,
    @field:ParsedKey("referrerClickTimestampSeconds") val referrerClickTimestampSeconds: Long,
    @field:ParsedKey("installBeginTimestampSeconds") val installBeginTimestampSeconds: Long
)
