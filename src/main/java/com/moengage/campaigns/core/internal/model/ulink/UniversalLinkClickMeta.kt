/*
 * One universal link click record whose id defaults to -1 unless given and whose debugMeta may be
 * null.
 */
package com.moengage.campaigns.core.internal.model.ulink

internal data class UniversalLinkClickMeta(
    val id: Int = -1,
    val campaignInfo: String,
    val clickTimestamp: Long,
    val debugMeta: UniversalLinkClickDebugMetaData?,
    val metaData: UniversalLinkClickMetaData,
)
