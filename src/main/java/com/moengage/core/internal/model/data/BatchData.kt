package com.moengage.core.internal.model.data

/**
 * Represents the batch data for the moengage to be persisted.
 */
internal data class BatchData(
    /**
     * the unique identifier for the batch data.
     */
    val id: Long,
    /**
     * the event payload.
     */
    var payload: ReportPayload,
    /**
     * the number of times the batch data has been retried.
     */
    var retryCount: Int,
    /**
     * the reason for the retry.
     * This property contains a string describing the reason why the batch data needs to be retried.
     */
    var retryReason: String
)
