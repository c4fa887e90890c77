/*
 * Serializable card inbox display settings; the default sets both images to -1, a date pattern,
 * and swipe-to-refresh on.
 */
package com.moengage.core.config

import kotlinx.serialization.Serializable

@Serializable
public data class CardConfig(
    val placeHolderImage: Int,
    val emptyInboxImage: Int,
    val dateFormat: String,
    val isSwipeRefreshEnabled: Boolean
) {
    public companion object {
        @JvmStatic
        public fun defaultConfig(): CardConfig = CardConfig(-1, -1, "MMM dd, hh:mm a", true)
    }
}
