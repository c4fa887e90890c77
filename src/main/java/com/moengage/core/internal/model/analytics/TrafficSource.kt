package com.moengage.core.internal.model.analytics

import com.moengage.core.internal.model.data.BatchSource

/**
 * Checks if the supplied source is empty.
 *
 * @return [Boolean] true if the source is empty, false otherwise.
 */
internal fun TrafficSource?.isEmpty(): Boolean = this?.run {
    // A null source counts as empty. sourceUrl is not part of this check, so a source carrying
    // only a URL still counts as empty.
    source.isNullOrEmpty() && 
    medium.isNullOrEmpty() && 
    campaignName.isNullOrEmpty() && 
    campaignId.isNullOrEmpty() && 
    content.isNullOrEmpty() && 
    term.isNullOrEmpty() && 
    extras.isEmpty() 
} ?: true

/**
 * Checks if the supplied source is not empty.
 *
 * @return [Boolean] true if the source is not empty, false otherwise.
 */
internal fun TrafficSource?.isNotEmpty(): Boolean = !isEmpty()

/**
 * @return [BatchSource] mapped data from the traffic source.
 */
internal fun TrafficSource.mapToBatchSource(): BatchSource = BatchSource(
    source = source,
    medium = medium,
    campaignName = campaignName,
    campaignId = campaignId,
    sourceUrl = sourceUrl,
    content = content,
    term = term,
    extras = extras.takeIf { it.isNotEmpty() }
)
