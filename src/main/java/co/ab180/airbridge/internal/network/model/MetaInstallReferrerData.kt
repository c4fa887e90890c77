/*
 * Holds referrer data in which every property is nullable, including an error string alongside the
 * referrer and timestamp.
 */
package co.ab180.airbridge.internal.network.model

import co.ab180.airbridge.internal.parser.ParsedKey
import co.ab180.airbridge.internal.parser.RuleWith
import co.ab180.airbridge.internal.parser.rule.MetaInstallReferrerParser

/**
 * isCT is typed Int? rather than Boolean; RuleWith names MetaInstallReferrerParser.
 */
@RuleWith(MetaInstallReferrerParser::class)
internal data class MetaInstallReferrerData(
    @field:ParsedKey("installReferrer") val referrer: String?,
    @field:ParsedKey("actualTimestampSeconds") val actualTimestampSeconds: Long?,
    @field:ParsedKey("isCT") val isCT: Int?,
    @field:ParsedKey("error") val error: String?
)
