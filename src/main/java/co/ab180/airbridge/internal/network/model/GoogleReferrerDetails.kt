/*
 * Holds install referrer details as an immutable data class: a nullable referrer string, four Long
 * second-based timestamps, a Boolean flag and a nullable version string, each tagged with a
 * ParsedKey string on its backing field.
 */
package co.ab180.airbridge.internal.network.model

import co.ab180.airbridge.internal.parser.ParsedKey
import co.ab180.airbridge.internal.parser.RuleWith
import co.ab180.airbridge.internal.parser.rule.GoogleReferrerParser

/**
 * RuleWith names GoogleReferrerParser for this class; only referrer and installVersion are
 * nullable.
 */
@RuleWith(GoogleReferrerParser::class)
internal data class GoogleReferrerDetails(
    @field:ParsedKey("installReferrer") val referrer: String?,
    @field:ParsedKey("referrerClickTimestampSeconds") val referrerClickTimestampSeconds: Long,
    @field:ParsedKey("referrerClickTimestampServerSeconds") val referrerClickTimestampServerSeconds: Long,
    @field:ParsedKey("installBeginTimestampSeconds") val installBeginTimestampSeconds: Long,
    @field:ParsedKey("installBeginTimestampServerSeconds") val installBeginTimestampServerSeconds: Long,
    @field:ParsedKey("googlePlayInstant") val googlePlayInstant: Boolean,
    @field:ParsedKey("installVersion") val installVersion: String?
)
