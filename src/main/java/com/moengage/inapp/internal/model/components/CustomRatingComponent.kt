/*
 * Rating element of an in-app message, built with no text content: only a style plus rating icons
 * keyed by integer.
 */
package com.moengage.inapp.internal.model.components

import com.moengage.inapp.internal.model.customrating.RatingIcon
import com.moengage.inapp.internal.model.style.InAppStyle

internal class CustomRatingComponent(
    style: InAppStyle,
    val ratingIcons: Map<Int, RatingIcon>
) : InAppComponent(null, style) {
    override fun toString(): String {
        return "CustomRatingComponent{style=${super.toString()},ratingIcons=$ratingIcons}"
    }
}
