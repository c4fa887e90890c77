package com.moengage.campaigns.core.internal.repository.entity.ulink

/**
 * Entity representing universal link for app [UniversalLinkClickMetaEntity]
 */
internal data class UniversalLinkClickMetaEntity(
    val id: Int = -1,
    val campaignInfo: String,
    val clickTimestamp: Long,
    val debugMeta: String,
    val meta: String
)
