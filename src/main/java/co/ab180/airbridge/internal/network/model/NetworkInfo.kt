/*
 * Holds carrier and network state; the short mcc and mnc keys map to the longer property names
 * mobileCountryCode and mobileNetworkCode.
 */
package co.ab180.airbridge.internal.network.model

import co.ab180.airbridge.internal.parser.ParsedKey
import co.ab180.airbridge.internal.parser.RuleWith
import co.ab180.airbridge.internal.parser.rule.NetworkInfoParser

/**
 * cellular and wifi are non-null Booleans while bluetooth is Boolean?, so only bluetooth can be
 * null; RuleWith names NetworkInfoParser.
 */
@RuleWith(NetworkInfoParser::class)
internal data class NetworkInfo(
    @field:ParsedKey("carrier") val carrier: String?,
    @field:ParsedKey("mcc") val mobileCountryCode: String?,
    @field:ParsedKey("mnc") val mobileNetworkCode: String?,
    @field:ParsedKey("cellular") val cellular: Boolean,
    @field:ParsedKey("wifi") val wifi: Boolean,
    @field:ParsedKey("bluetooth") val bluetooth: Boolean?
)
