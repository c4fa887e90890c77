/*
 * Converts universal link click records between the stored entity form and the in-memory model.
 * Id, campaign info and click timestamp are copied directly, while the metadata and optional debug
 * metadata are stored as JSON strings. The two methods mirror each other: a null debugMeta is
 * written as an empty string, and a blank string is read back as null.
 */
package com.moengage.campaigns.core.internal.repository.util

import com.moengage.campaigns.core.internal.model.ulink.UniversalLinkClickDebugMetaData
import com.moengage.campaigns.core.internal.model.ulink.UniversalLinkClickMeta
import com.moengage.campaigns.core.internal.model.ulink.UniversalLinkClickMetaData
import com.moengage.campaigns.core.internal.repository.entity.ulink.UniversalLinkClickMetaEntity
import com.moengage.core.internal.utils.getDefaultJsonSerializer
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

internal class ModelMapper {

    /**
     * Meta is decoded without a blank check, so an empty or malformed meta string throws a
     * serialization exception to the caller.
     */
    fun universalClickMetaEntityToClickMeta(clickMetaEntity: UniversalLinkClickMetaEntity): UniversalLinkClickMeta {
        return UniversalLinkClickMeta(
            id = clickMetaEntity.id,
            campaignInfo = clickMetaEntity.campaignInfo,
            clickTimestamp = clickMetaEntity.clickTimestamp,
            debugMeta = if (clickMetaEntity.debugMeta.isNotBlank()) {
                // The blank check covers both the empty string written for missing debug metadata
                // and whitespace-only values, so neither reaches the decoder.
                getDefaultJsonSerializer().decodeFromString<UniversalLinkClickDebugMetaData>(
                    clickMetaEntity.debugMeta
                )
            } else null,
            metaData = getDefaultJsonSerializer().decodeFromString<UniversalLinkClickMetaData>(
                clickMetaEntity.meta
            )
        )
    }

    fun universalClickMetaToMetaEntity(clickMeta: UniversalLinkClickMeta): UniversalLinkClickMetaEntity {
        return UniversalLinkClickMetaEntity(
            id = clickMeta.id,
            campaignInfo = clickMeta.campaignInfo,
            clickTimestamp = clickMeta.clickTimestamp,
            debugMeta = (if (clickMeta.debugMeta != null) {
                // The null check makes the encoder's input non-null, so the empty-string fallback
                // applies only when debugMeta was null.
                getDefaultJsonSerializer().encodeToString<UniversalLinkClickDebugMetaData?>(
                    clickMeta.debugMeta
                )
            } else null) ?: "",
            meta = getDefaultJsonSerializer().encodeToString<UniversalLinkClickMetaData>(
                clickMeta.metaData
            )
        )
    }
}
