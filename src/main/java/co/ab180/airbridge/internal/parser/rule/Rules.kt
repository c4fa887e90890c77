package co.ab180.airbridge.internal.parser.rule

import co.ab180.airbridge.internal.network.model.GoogleReferrerDetails
import co.ab180.airbridge.internal.network.model.HuaweiStoreReferrerDetails
import co.ab180.airbridge.internal.network.model.MetaInstallReferrerData
import co.ab180.airbridge.internal.network.model.NetworkInfo
import co.ab180.airbridge.internal.parser.ParserRule

internal class GoogleReferrerParser : ParserRule<GoogleReferrerDetails>(GoogleReferrerDetails::class.java)

internal class HuaweiStoreReferrerParser : ParserRule<HuaweiStoreReferrerDetails>(HuaweiStoreReferrerDetails::class.java)

internal class MetaInstallReferrerParser : ParserRule<MetaInstallReferrerData>(MetaInstallReferrerData::class.java)

internal class NetworkInfoParser : ParserRule<NetworkInfo>(NetworkInfo::class.java)
