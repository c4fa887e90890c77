package com.moengage.core.internal.model.data

import kotlinx.serialization.Serializable

/**
 * One batch of tracked data for the report API.
 */
@Serializable
internal data class ReportPayload(
    val viewsCount: Int,
    val viewsInfo: List<ViewInfo>,
    val meta: ReportSyncMeta? = null,
    val identifiers: BatchIdentifiers? = null,
    val device: Device? = null
)
